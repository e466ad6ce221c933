// Stand-in for Minecraft's EnumParticleTypes (particles are only recorded by the world).
package net.minecraft.util;

public enum EnumParticleTypes { END_ROD, ITEM_CRACK, PORTAL }
