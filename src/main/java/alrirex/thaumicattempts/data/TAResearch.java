/*
 * Registers a paradox research category and keeps paradox theory knowledge obtainable only through
 * grantParadoxTheory, which is reached from a rare curio use and a one-time login conversion.
 * grantParadoxTheory raises a per-thread depth counter around its addKnowledge call. The
 * HIGHEST-priority knowledge listener reads that counter and cancels positive paradox theory gains
 * made while it is zero. canSubmitResearch adds parent and current-stage checks for a fixed set of
 * research keys. The login handler counts legacy archive facts the player knows, grants one theory
 * per fact, then records a marker so the conversion never repeats.
 */
package alrirex.thaumicattempts.data;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.capabilities.IPlayerKnowledge;
import thaumcraft.api.capabilities.ThaumcraftCapabilities;
import thaumcraft.api.items.ItemsTC;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategory;
import thaumcraft.api.research.ResearchEntry;
import thaumcraft.api.research.ResearchEvent;
import thaumcraft.api.research.ResearchStage;

import alrirex.thaumicattempts.data.research.TAResearchScans;

@Mod.EventBusSubscriber(modid = "thaumicattempts")
public final class TAResearch {
    /**
     * Used both to register and look up the category and to recognise paradox gains in knowledge
     * events.
     */
    public static final String PARADOX_CATEGORY = "PARADOX";

    private static final String TABLE_LOCK = "TA_PARADOX_THEORY_TABLE_LOCK";
    /**
     * Research key stored per player once the login conversion has run; its presence skips the
     * conversion.
     */
    private static final String MIGRATION_MARKER = "m_ta_archive_theory_migrated";

    // Non-zero while grantParadoxTheory runs; other paradox theory gains are cancelled.
    private static final ThreadLocal<Integer> AUTHORIZED_GRANT_DEPTH = ThreadLocal.withInitial(() -> 0);

    private TAResearch() {
    }

    public static void init() {
        // Makes init idempotent: a second call leaves the already registered category untouched.
        if (ResearchCategories.getResearchCategory(PARADOX_CATEGORY) != null) return;
        ResearchCategories.registerCategory(
                PARADOX_CATEGORY,
                TABLE_LOCK,
                new AspectList().add(Aspect.MAGIC, 1).add(Aspect.ENTROPY, 1),
                new ResourceLocation("thaumicattempts", "textures/items/rift_ametist_paradoxum_3.png"),
                new ResourceLocation("thaumcraft", "textures/gui/gui_research_back_5.jpg")
        );
    }

    /**
     * Returns false without granting for a null player, a client world, non-positive stacks or an
     * unregistered category; otherwise returns addKnowledge's result. The amount is stacks times
     * the theory progression, so 3 stacks add three full theories.
     */
    public static boolean grantParadoxTheory(EntityPlayer player, int stacks) {
        if (player == null ||
                player.field_70170_p == null ||
                player.field_70170_p.field_72995_K ||
                stacks <= 0) {
            return false;
        }
        ResearchCategory category = getParadoxCategory();
        if (category == null) return false;
        // Saving the previous depth lets nested grants restore the outer value instead of dropping
        // authorisation early.
        int previous = AUTHORIZED_GRANT_DEPTH.get();
        AUTHORIZED_GRANT_DEPTH.set(previous + 1);
        try {
            return ThaumcraftApi.internalMethods.addKnowledge(
                    player,
                    IPlayerKnowledge.EnumKnowledgeType.THEORY,
                    category,
                    stacks * IPlayerKnowledge.EnumKnowledgeType.THEORY.getProgression()
            );
        } finally {
            // At the outermost level the entry is removed, which reads back as the initial 0 on
            // this thread.
            if (previous == 0) {
                AUTHORIZED_GRANT_DEPTH.remove();
            } else {
                AUTHORIZED_GRANT_DEPTH.set(previous);
            }
        }
    }

    public static ResearchCategory getParadoxCategory() {
        return ResearchCategories.getResearchCategory(PARADOX_CATEGORY);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCurioUse(PlayerInteractEvent.RightClickItem event) {
        // Grants happen only on the server side.
        if (event.getWorld().field_72995_K) return;
        ItemStack stack = event.getItemStack();
        // Passes only for curio metadata 4 and a roll below 15; nextInt(100) gives 0 to 99, so 15
        // of 100 rolls grant a theory.
        if (stack.func_77973_b() != ItemsTC.curio ||
                stack.func_77960_j() != 4 ||
                event.getEntityPlayer().func_70681_au().nextInt(100) >= 15) {
            return;
        }
        grantParadoxTheory(event.getEntityPlayer(), 1);
    }

    /**
     * Running at HIGHEST priority cancels unauthorised gains before listeners that ignore
     * cancelled events see them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKnowledgeGain(ResearchEvent.Knowledge event) {
        ResearchCategory category = event.getCategory();
        // Only positive theory gains in the paradox category are blocked; spending, other
        // knowledge types and other categories pass through.
        if (event.getType() == IPlayerKnowledge.EnumKnowledgeType.THEORY &&
                event.getAmount() > 0 &&
                category != null &&
                PARADOX_CATEGORY.equals(category.key) &&
                AUTHORIZED_GRANT_DEPTH.get() <= 0) {
            event.setCanceled(true);
        }
    }

    /**
     * Keys outside the listed set are always allowed. Listed keys are refused when the entry or
     * knowledge is missing, a parent is unknown, or the current stage's requirements are unmet.
     */
    public static boolean canSubmitResearch(EntityPlayer player, String key) {
        switch (key) {
            case "TA_RIFTONOMICON_NAVIGATION":
            case "TA_RIFTONOMICON_ALCHEMY":
            case "TA_RIFTONOMICON_TRANSMUTATION":
            case "TA_RIFTONOMICON_CREATION":
            case "TA_PARADOX_DISTILLATOR":
            case "TA_OTHERWORLD_NEEDLE":
            case "TA_RIFT_WELL":
                break;
            default:
                return true;
        }

        ResearchEntry entry = ResearchCategories.getResearch(key);
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(player);
        if (entry == null || knowledge == null) return false;

        String[] parents = entry.getParentsStripped();
        if (parents != null && !ThaumcraftCapabilities.knowsResearchStrict(player, parents)) {
            return false;
        }

        ResearchStage[] stages = entry.getStages();
        // The player's stage number is one higher than its array index, so stage 1 checks
        // stages[0]; stage 0 or a stage past the end skips the stage checks and allows submission.
        int requiredStage = knowledge.getResearchStage(key) - 1;
        if (stages == null || requiredStage < 0 || requiredStage >= stages.length) {
            return true;
        }

        ResearchStage stage = stages[requiredStage];
        if (stage.getCraftReference() != null) {
            for (int recipe : stage.getCraftReference()) {
                // Each recipe reference must be known as a research key formed by prefixing the
                // number with "[#]".
                if (!knowledge.isResearchKnown("[#]" + recipe)) return false;
            }
        }
        if (stage.getResearch() != null) {
            for (String required : stage.getResearch()) {
                if (!ThaumcraftCapabilities.knowsResearchStrict(player, new String[]{required})) return false;
            }
        }
        if (stage.getKnow() != null) {
            for (ResearchStage.Knowledge required : stage.getKnow()) {
                // Every knowledge requirement is compared against the player's current amount of
                // that type in that category.
                if (knowledge.getKnowledge(required.type, required.category) < required.amount) {
                    return false;
                }
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP) || event.player.field_70170_p.field_72995_K) return;
        IPlayerKnowledge knowledge = ThaumcraftCapabilities.getKnowledge(event.player);
        // A known marker means this player was already converted.
        if (knowledge == null || knowledge.isResearchKnown(MIGRATION_MARKER)) return;

        // One-time conversion of known legacy archive facts into paradox theories.
        int knownLegacyFacts = 0;
        for (String legacyFact : TAResearchScans.getLegacyArchiveFacts()) {
            if (knowledge.isResearchKnown(legacyFact)) {
                knownLegacyFacts++;
            }
        }

        if (knownLegacyFacts > 0) {
            // One theory per known fact: a player knowing 3 legacy facts receives 3 paradox
            // theories.
            grantParadoxTheory(event.player, knownLegacyFacts);
        }
        // The marker is added even when no facts were known, so later logins skip the scan; sync
        // then pushes the changed knowledge to the client.
        knowledge.addResearch(MIGRATION_MARKER);
        knowledge.sync((EntityPlayerMP) event.player);
    }
}
