// Stand-in for Thaumcraft's ResearchEvent (thaumcraft.api.research.ResearchEvent): events about a player's research; Knowledge is posted on the Forge bus before knowledge is gained and can be cancelled.
package thaumcraft.api.research;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Cancelable;
import net.minecraftforge.fml.common.eventhandler.Event;

import thaumcraft.api.capabilities.IPlayerKnowledge;

public class ResearchEvent extends Event {
    private final EntityPlayer player;

    public ResearchEvent(EntityPlayer player) {
        this.player = player;
    }

    public EntityPlayer getPlayer() {
        return player;
    }

    @Cancelable
    public static class Knowledge extends ResearchEvent {
        private final IPlayerKnowledge.EnumKnowledgeType type;
        private final ResearchCategory category;
        private final int amount;

        public Knowledge(EntityPlayer player, IPlayerKnowledge.EnumKnowledgeType type, ResearchCategory category, int amount) {
            super(player);
            this.type = type;
            this.category = category;
            this.amount = amount;
        }

        public IPlayerKnowledge.EnumKnowledgeType getType() {
            return type;
        }

        public ResearchCategory getCategory() {
            return category;
        }

        public int getAmount() {
            return amount;
        }
    }
}
