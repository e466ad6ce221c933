// Stand-in for FML's loader start-up (net.minecraftforge.fml.launcher.StubLauncher, the stand-in's own class): does
// Forge's part of starting the mod and no more. It finds the @Mod class among the classes under alrirex/thaumicattempts
// in the classpath's class directories, builds it, fills its @SidedProxy fields, registers the mod's
// @Mod.EventBusSubscriber classes for the side, calls the @Mod.EventHandler pre-init, posts RegistryEvent.Register for
// blocks, items and entities (Forge 1.12 fires them after pre-init), then calls init and post-init. report() lists what
// the mod registered; other stand-ins add their own lines through REPORTS. On the client side a client world (remote)
// with a player in it is loaded into the stand-in Minecraft after post-init, and the report adds the client handlers
// and the bound tile, item and entity renderers.
package net.minecraftforge.fml.launcher;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.SidedProxy;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.common.registry.EntityRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.fml.relauncher.Side;

public class StubLauncher {
    private static final String MOD_PACKAGE = "alrirex/thaumicattempts";
    /** Blocks of text other stand-ins add to the report (aspects, blueprints, ...). */
    public static final List<Supplier<String>> REPORTS = new ArrayList<Supplier<String>>();

    private static boolean started;
    private static RuntimeException failure;
    private static Side side;
    private static Class<?> modClass;
    private static final List<Class<?>> subscribers = new ArrayList<Class<?>>();
    private static final List<Class<?>> configs = new ArrayList<Class<?>>();

    public static void main(String[] args) {
        start(args.length > 0 && args[0].equalsIgnoreCase("client") ? Side.CLIENT : Side.SERVER);
        System.out.print(report());
    }

    /** Starts the mod once per JVM; later calls do nothing (or rethrow the first start's failure). */
    public static synchronized void start(Side requested) {
        if (failure != null) throw failure;
        if (started) return;
        started = true;
        try {
            run(requested);
        } catch (InvocationTargetException e) {
            failure = e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException | IOException e) {
            failure = new RuntimeException("Mod start failed", e);
        } catch (RuntimeException e) {
            failure = e;
        }
        if (failure != null) throw failure;
    }

    private static void run(Side requested) throws ReflectiveOperationException, IOException {
        ClassLoader loader = StubLauncher.class.getClassLoader();
        List<Class<?>> classes = scan(loader);
        // Only one @Mod class is kept, the last in name order, whereas FML loads every @Mod class
        // it finds.
        for (Class<?> c : classes) if (c.isAnnotationPresent(Mod.class)) modClass = c;
        if (modClass == null) throw new IllegalStateException("No @Mod class under " + MOD_PACKAGE);
        String modid = modClass.getAnnotation(Mod.class).modid();
        Loader.LOADED.add(modid);

        // The client side is used only when asked for and every client proxy class is in the build.
        side = Side.SERVER;
        // FML would pick the client proxies on a client and fail if one is missing; this stub
        // drops to the server side instead.
        if (requested == Side.CLIENT) {
            side = Side.CLIENT;
            for (Field f : modClass.getDeclaredFields()) {
                SidedProxy p = f.getAnnotation(SidedProxy.class);
                if (p != null && !exists(p.clientSide(), loader)) side = Side.SERVER;
            }
        }
        Object mod = Class.forName(modClass.getName(), true, loader).getDeclaredConstructor().newInstance();
        for (Field f : modClass.getDeclaredFields()) {
            SidedProxy p = f.getAnnotation(SidedProxy.class);
            if (p == null) continue;
            f.setAccessible(true);
            f.set(Modifier.isStatic(f.getModifiers()) ? null : mod,
                    Class.forName(side == Side.CLIENT ? p.clientSide() : p.serverSide(), true, loader).getDeclaredConstructor().newInstance());
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modid)) && Arrays.asList(sub.value()).contains(side)) {
                MinecraftForge.EVENT_BUS.register(c);
                subscribers.add(c);
            }
            if (c.isAnnotationPresent(Config.class)) configs.add(c);
        }

        // FML also sends FMLConstructionEvent before pre-init and FMLLoadCompleteEvent after
        // post-init; neither is sent here.
        handle(mod, new FMLPreInitializationEvent());
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.BLOCKS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.ITEMS));
        MinecraftForge.EVENT_BUS.post(new RegistryEvent.Register<>(ForgeRegistries.ENTITIES));
        handle(mod, new FMLInitializationEvent());
        handle(mod, new FMLPostInitializationEvent());
        if (side == Side.CLIENT) {
            World world = new World(0, true);
            EntityPlayer player = new EntityPlayer(world, "player");
            player.func_70107_b(0.5, 64, 0.5);
            world.spawnEntity(player);
            Minecraft.getMinecraft().loadWorld(world, player);
        }
    }

    private static void handle(Object mod, Object event) throws ReflectiveOperationException {
        for (Method m : modClass.getDeclaredMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == event.getClass()) {
                m.setAccessible(true);
                m.invoke(mod, event);
            }
        }
    }

    private static boolean exists(String name, ClassLoader loader) {
        try {
            Class.forName(name, false, loader);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** Every class under MOD_PACKAGE in the class directories on the classpath, by name, not initialised. */
    private static List<Class<?>> scan(ClassLoader loader) throws IOException {
        List<String> names = new ArrayList<String>();
        Enumeration<URL> roots = loader.getResources(MOD_PACKAGE);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            // Only directory roots are read, so classes inside jars are never found, whereas FML
            // also scans mod jars.
            if (!"file".equals(url.getProtocol())) continue;
            Path dir;
            try {
                dir = Paths.get(url.toURI());
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            Path base = dir.getParent().getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = base.relativize(p).toString().replace('\\', '/');
                    names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                });
            }
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // a class whose dependencies are not in this build is skipped
            }
        }
        return classes;
    }

    /** What the mod registered, one item a line. */
    public static synchronized String report() {
        StringBuilder out = new StringBuilder();
        if (modClass == null) return "Mod not started\n";
        Mod info = modClass.getAnnotation(Mod.class);
        out.append(info.name()).append(" (").append(info.modid()).append(") ").append(info.version())
                .append(", started on the ").append(side).append(" side\n");
        for (SimpleNetworkWrapper channel : NetworkRegistry.CHANNELS.values()) section(out, "channel " + channel.name + " messages", channel.describe());
        for (Field f : modClass.getDeclaredFields()) {
            if (CreativeTabs.class.isAssignableFrom(f.getType())) out.append("creative tab: ").append(modClass.getSimpleName()).append('.').append(f.getName()).append('\n');
        }
        for (Class<?> c : configs) out.append("config: ").append(c.getName()).append('\n');
        section(out, "blocks", ForgeRegistries.BLOCKS.getKeys().stream().filter(k -> k.getNamespace().equals(info.modid()))
                .map(ResourceLocation::toString).collect(Collectors.toList()));
        section(out, "items", ForgeRegistries.ITEMS.getKeys().stream().filter(k -> k.getNamespace().equals(info.modid()))
                .map(ResourceLocation::toString).collect(Collectors.toList()));
        section(out, "tile entities", GameRegistry.TILE_ENTITIES.entrySet().stream()
                .map(e -> e.getKey() + " = " + e.getValue().getName()).collect(Collectors.toList()));
        section(out, "entities", EntityRegistry.REGISTRATIONS.stream().map(r -> r.registryName + " = " + r.entityClass.getName()
                + " (id " + r.modId + ", range " + r.trackingRange + ", every " + r.updateFrequency + " ticks)").collect(Collectors.toList()));
        section(out, "event bus subscriber classes", subscribers.stream().map(Class::getName).collect(Collectors.toList()));
        section(out, "event handlers", MinecraftForge.EVENT_BUS.describe());
        if (side == Side.CLIENT) {
            section(out, "client event handlers", MinecraftForge.EVENT_BUS.describe().stream()
                    .filter(l -> l.startsWith(modClass.getPackage().getName() + ".client.")).collect(Collectors.toList()));
            section(out, "tile entity renderers", ClientRegistry.TILE_RENDERERS.entrySet().stream()
                    .map(e -> e.getKey().getName() + " -> " + e.getValue().getClass().getName()).sorted().collect(Collectors.toList()));
            section(out, "item renderers", ForgeRegistries.ITEMS.getValues().stream().filter(i -> i.getTileEntityItemStackRenderer() != null)
                    .map(i -> i.getRegistryName() + " -> " + i.getTileEntityItemStackRenderer().getClass().getName()).sorted().collect(Collectors.toList()));
            section(out, "entity renderers", RenderingRegistry.ENTITY_RENDERERS.entrySet().stream()
                    .map(e -> e.getKey().getName() + " -> " + e.getValue().createRenderFor(Minecraft.getMinecraft().func_175598_ae()).getClass().getName())
                    .sorted().collect(Collectors.toList()));
        }
        for (Supplier<String> extra : REPORTS) {
            String text = extra.get();
            out.append(text).append(text.endsWith("\n") ? "" : "\n");
        }
        return out.toString();
    }

    private static void section(StringBuilder out, String title, List<String> lines) {
        out.append(title).append(" (").append(lines.size()).append("):\n");
        for (String line : lines) out.append("  ").append(line).append('\n');
    }
}
