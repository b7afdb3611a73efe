package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for Fabric's mixin loading, as a -javaagent: boots Mixin with every mixin config the
 * fabric.mod.json files list and runs the stand-in's net/minecraft/ classes through it.
 */
public final class Agent {
    private Agent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : FabricLoader.mixinConfigs(ClassLoader.getSystemClassLoader())) Mixins.addConfiguration(config);
        StandinMixinService service = (StandinMixinService) MixinService.getService();
        service.gotoDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                // Only net/minecraft/ classes are passed to Mixin here, unlike Fabric's loader,
                // which offers the classes it loads to Mixin; mixins that target any other class
                // never apply.
                if (name == null || !name.startsWith("net/minecraft/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (RuntimeException | Error e) { // the JVM would swallow it silently
                    e.printStackTrace();
                    throw e;
                }
            }
        });
    }
}
