// Stand-in for Minecraft: a player with an inventory, its inventory menu and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory;
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(level, profile.getId());
        this.profile = profile;
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory, true, this);
        this.f_36096_ = f_36095_;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    /**
     * Fixed at the standing value; Minecraft lowers it by pose.
     */
    @Override
    public double getEyeHeight() {
        return 1.62;
    }

    /**
     * Unlike Minecraft, this sets no pickup delay or throwing motion on the dropped entity.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(m_9236_(), getX(), getY() + getEyeHeight() - 0.3, getZ(), stack);
        m_9236_().addFreshEntity(entity);
        return entity;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public void closeContainer() {
        f_36096_.removed(this);
        f_36096_ = f_36095_;
    }
}
