// Stand-in for Minecraft's EntityEquipmentSlot: the two hands and four armour slots.
package net.minecraft.inventory;

public enum EntityEquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
