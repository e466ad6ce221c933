package alrirex.thaumicattempts.mixin;

import java.util.Collections;
import java.util.List;

import zone.rong.mixinbooter.ILateMixinLoader;

/** Names the mod's mixin config to the late mixin loader, which applies it to Thaumcraft's and GeckoLib's classes. */
public class TAMixinLoader implements ILateMixinLoader {
    @Override
    public List<String> getMixinConfigs() {
        return Collections.singletonList("mixins.thaumicattempts.json");
    }
}
