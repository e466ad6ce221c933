// Stand-in for GeckoLib's GeoModel (software.bernie.geckolib3.geo.render.built.GeoModel): the bone tree of a geo
// JSON file read from the classpath (assets/<namespace>/<path>): minecraft:geometry[0].bones[] with name, parent,
// pivot, rotation (degrees) and cubes (origin, size).
package software.bernie.geckolib3.geo.render.built;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.util.ResourceLocation;
import software.bernie.geckolib3.geo.exception.GeoModelException;

public class GeoModel {
    public final List<GeoBone> topLevelBones = new ArrayList<>();
    /** Every bone by name, in file order. */
    public final Map<String, GeoBone> bones = new LinkedHashMap<>();

    /**
     * This stub reads the geo file straight from the classpath, not through Minecraft's resource
     * manager as GeckoLib does. A missing file or unreadable JSON becomes a GeoModelException
     * naming the location.
     */
    public static GeoModel load(ResourceLocation location) {
        String path = "/assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoModel.class.getResourceAsStream(path)) {
            if (in == null) throw new GeoModelException(location, "no geo model at " + path);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
                return build(root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject());
            }
        } catch (GeoModelException e) {
            throw e;
        } catch (Exception e) {
            throw new GeoModelException(location, "unreadable geo model", e);
        }
    }

    /**
     * This stub reads only each bone's name, parent, pivot, rotation, and its cubes' origin and
     * size. It ignores UVs and the other cube settings GeckoLib reads.
     */
    private static GeoModel build(JsonObject geometry) {
        GeoModel model = new GeoModel();
        Map<GeoBone, String> parents = new LinkedHashMap<>();
        JsonArray bones = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();
        for (JsonElement element : bones) {
            JsonObject json = element.getAsJsonObject();
            float[] rotation = floats(json, "rotation");
            for (int i = 0; i < 3; i++) rotation[i] = (float) Math.toRadians(rotation[i]);
            GeoBone bone = new GeoBone(json.get("name").getAsString(), floats(json, "pivot"), rotation);
            if (json.has("cubes")) {
                for (JsonElement cube : json.getAsJsonArray("cubes")) {
                    float[] origin = floats(cube.getAsJsonObject(), "origin"), size = floats(cube.getAsJsonObject(), "size");
                    bone.cubes.add(new float[]{origin[0], origin[1], origin[2], size[0], size[1], size[2]});
                }
            }
            bone.saveInitialSnapshot();
            model.bones.put(bone.name, bone);
            parents.put(bone, json.has("parent") ? json.get("parent").getAsString() : null);
        }
        for (Map.Entry<GeoBone, String> e : parents.entrySet()) {
            GeoBone parent = e.getValue() == null ? null : model.bones.get(e.getValue());
            if (parent == null) model.topLevelBones.add(e.getKey()); else parent.childBones.add(e.getKey());
        }
        return model;
    }

    private static float[] floats(JsonObject json, String key) {
        float[] out = new float[3];
        if (json.has(key)) for (int i = 0; i < 3; i++) out[i] = json.getAsJsonArray(key).get(i).getAsFloat();
        return out;
    }
}
