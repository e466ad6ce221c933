// Stand-in for FML's ByteBufUtils (net.minecraftforge.fml.common.network.ByteBufUtils): an item stack travels as a
// present flag followed by the stack's binary NBT.
package net.minecraftforge.fml.common.network;

import java.io.IOException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

public class ByteBufUtils {
    public static void writeItemStack(ByteBuf to, ItemStack stack) {
        // Boolean flag then whole-stack NBT; Forge writes item id (-1 if empty), count, damage and
        // tag instead.
        to.writeBoolean(!stack.isEmpty());
        if (stack.isEmpty()) return;
        try {
            CompressedStreamTools.write(stack.writeToNBT(new NBTTagCompound()), new ByteBufOutputStream(to));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static ItemStack readItemStack(ByteBuf from) {
        if (!from.readBoolean()) return ItemStack.EMPTY;
        try {
            return new ItemStack(CompressedStreamTools.read(new ByteBufInputStream(from)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
