// Stand-in for Forge's RenderGameOverlayEvent (net.minecraftforge.client.event.RenderGameOverlayEvent): posted for
// each HUD element drawn; Post comes after the element.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    public enum ElementType { ALL, CROSSHAIRS, HOTBAR, TEXT, CHAT }

    private final ElementType type;

    public RenderGameOverlayEvent(ElementType type) {
        this.type = type;
    }

    public ElementType getType() {
        return type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(ElementType type) {
            super(type);
        }
    }
}
