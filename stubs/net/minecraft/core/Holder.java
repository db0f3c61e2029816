// Stand-in for Minecraft: a registry holder that answers tag membership.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    boolean m_203656_(TagKey<T> tag);

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        public boolean m_203656_(TagKey<T> tag) {
            return tag.contains(value);
        }
    }
}
