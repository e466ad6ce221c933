// Stand-in for MixinBooter's ILateMixinLoader (zone.rong.mixinbooter.ILateMixinLoader): the interface through which a
// 1.12 mod names the mixin configs that are applied late, once other mods' classes are loadable. The stand-in host
// applies no mixins, so nothing here calls it.
package zone.rong.mixinbooter;

import java.util.List;

public interface ILateMixinLoader {
    List<String> getMixinConfigs();
}
