// Stand-in for FML's EventPriority (net.minecraftforge.fml.common.eventhandler.EventPriority): listeners run in this order.
package net.minecraftforge.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
