// Stand-in for Thaumcraft's AspectList (thaumcraft.api.aspects.AspectList): amounts of aspects in insertion order; written to NBT as an "Aspects" list of {key, amount} compounds.
package thaumcraft.api.aspects;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class AspectList {
    public final LinkedHashMap<Aspect, Integer> aspects = new LinkedHashMap<>();

    public int size() {
        return aspects.size();
    }

    public Aspect[] getAspects() {
        return aspects.keySet().toArray(new Aspect[0]);
    }

    public int getAmount(Aspect aspect) {
        Integer amount = aspects.get(aspect);
        return amount == null ? 0 : amount;
    }

    public AspectList add(Aspect aspect, int amount) {
        if (aspect != null) aspects.put(aspect, getAmount(aspect) + amount);
        return this;
    }

    public AspectList add(AspectList other) {
        for (Map.Entry<Aspect, Integer> e : other.aspects.entrySet()) add(e.getKey(), e.getValue());
        return this;
    }

    /** Keeps the larger of the held and the given amount. */
    public AspectList merge(Aspect aspect, int amount) {
        if (aspect != null && amount > getAmount(aspect)) aspects.put(aspect, amount);
        return this;
    }

    /** Takes the amount away; the aspect is dropped when nothing is left. */
    public AspectList remove(Aspect aspect, int amount) {
        int left = getAmount(aspect) - amount;
        if (left <= 0) aspects.remove(aspect);
        else aspects.put(aspect, left);
        return this;
    }

    public AspectList remove(Aspect aspect) {
        aspects.remove(aspect);
        return this;
    }

    public AspectList copy() {
        AspectList out = new AspectList();
        out.aspects.putAll(aspects);
        return out;
    }

    /** Replaces the contents with the "Aspects" list of the tag; unknown tags are skipped. */
    public void readFromNBT(NBTTagCompound nbt) {
        aspects.clear();
        NBTTagList list = nbt.getTagList("Aspects", 10);
        for (int i = 0; i < list.tagCount(); i++) {
            NBTTagCompound entry = list.getCompoundTagAt(i);
            Aspect aspect = Aspect.getAspect(entry.getString("key"));
            if (aspect != null) add(aspect, entry.getInteger("amount"));
        }
    }

    public void writeToNBT(NBTTagCompound nbt) {
        NBTTagList list = new NBTTagList();
        for (Map.Entry<Aspect, Integer> e : aspects.entrySet()) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.setString("key", e.getKey().getTag());
            entry.setInteger("amount", e.getValue());
            list.appendTag(entry);
        }
        nbt.setTag("Aspects", list);
    }
}
