/*
 * Supplies a Java Sound mixer built as a dynamic proxy. Its getLine hands out Clip proxies from
 * the same handler, and calling start on any of them raises the static clipsStarted. The counter
 * is never reset here, so callers compare before and after values.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A Java Sound mixer for machines without audio: it hands out clips that only count their starts.
 */
public final class TestMixers extends MixerProvider {

    static int clipsStarted;
    /**
     * An anonymous subclass is needed because the Mixer.Info constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("test", "test", "clips that count their starts", "1") {};

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) line(Mixer.class);
    }

    private static Object line(Class<?> type) {
        // A single handler serves both the Mixer and the Clip proxies, dispatching on method name
        // alone.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName()) {
            case "getMixerInfo":
                return INFO;
            case "getLine":
                return line(Clip.class);
            case "getLineInfo":
                return new Line.Info(Clip.class);
            case "getSourceLineInfo":
            case "getTargetLineInfo":
                return new Line.Info[] { new Line.Info(Clip.class) };
            case "isLineSupported":
                return true;
            case "start":
                clipsStarted++;
                return null;
            case "hashCode":
                // Identity hashCode and equals let the proxies behave as distinct keys in
                // collections.
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            default:
                // Any other method gets a neutral result: false, -1, 0L, an empty array of the
                // right type, or null.
                Class<?> r = method.getReturnType();
                if (r == boolean.class)
                    return false;
                if (r == int.class)
                    return -1;
                if (r == long.class)
                    return 0L;
                return r.isArray() ? Array.newInstance(r.getComponentType(), 0) : null;
            }
        });
    }
}
