/*
 * Describes a class for deprecation warnings: the class and package names, the file name of the
 * jar it was loaded from, and the implementation fields from its package manifest. Instances come
 * from of or ofCaller. The caller then records the deprecated class or method through the chained
 * setters, and warnClassIsUsingDeprecatedAPI logs a boxed warning built from these fields. A
 * static key set shared by all instances means each caller class and method pair is warned about
 * at most once while this class stays loaded.
 */
package io.lumine.mythic.core.logging;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;

@Data
@ToString(of = {"jarName", "className"})
public class ClassInfo {

    @Nullable
    private final String jarName;
    @NotNull
    private final String className, packageName;
    @Nullable
    private final String implementationVendor, implementationVersion, implementationTitle;
    private Method usedMethod;
    private Class<?> usedClass;

    private static final String SEPARATOR = "=".repeat(55);
    // Holds className#methodName keys that have already been logged. It is a concurrent set
    // because warnings can come from more than one thread.
    private static final Set<String> WARNED = ConcurrentHashMap.newKeySet();

    private ClassInfo(@NotNull Class<?> clazz) {
        this.className = clazz.getName();
        this.packageName = clazz.getPackage().getName();

        var protectionDomain = clazz.getProtectionDomain();
        var codeSource = protectionDomain.getCodeSource();
        if (codeSource != null) {
            var fileUrl = codeSource.getLocation().getFile();
            // Keeps the last segment after splitting the code source path on the platform
            // separator. For example, /plugins/Foo.jar gives Foo.jar where the separator is "/". A
            // path made only of separators splits into nothing, so the whole path is kept instead.
            String[] path = fileUrl.split(Pattern.quote(File.separator));
            if (path.length > 0) {
                this.jarName = path[path.length - 1];
            } else {
                this.jarName = codeSource.getLocation().getFile();
            }
        } else {
            this.jarName = null;
        }

        var pkg = clazz.getPackage();
        if (pkg != null) {
            this.implementationVendor = pkg.getImplementationVendor();
            this.implementationTitle = pkg.getImplementationTitle();
            this.implementationVersion = pkg.getImplementationVersion();
        } else {
            this.implementationVendor = null;
            this.implementationTitle = null;
            this.implementationVersion = null;
        }
    }

    public ClassInfo setUsedClass(Class<?> clazz) {
        this.usedClass = clazz;
        return this;
    }

    public ClassInfo setUsedMethod(Method method) {
        this.usedMethod = method;
        return this;
    }

    // skip(1) drops this method's own frame, so the name looked up is that of the method that
    // called setUsedMethod. getMethod then finds a public method with that name, taking exactly
    // the one given parameter type, on clazz or one of its supertypes.
    public ClassInfo setUsedMethod(Class<?> clazz, Class<?> paramTypes) {
        try {
            final StackWalker.StackFrame caller = StackWalker.getInstance()
                    .walk(f -> f.skip(1).findFirst().orElseThrow());
        
            this.usedMethod = clazz.getMethod(caller.getMethodName(), paramTypes);
        } catch (NoSuchMethodException ignored) {
            // No matching method: usedMethod stays as it was
        }
        
        return this;
    }

    public static ClassInfo of(@NotNull Class<?> clazz) {
        return new ClassInfo(clazz);
    }

    public static ClassInfo ofCaller() {
        // RETAIN_CLASS_REFERENCE is needed before frames can return getDeclaringClass. The filters
        // skip this class and anything under io.lumine.mythic., so the first class left is the
        // outside code that called into the API.
        final var caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames ->
                frames.filter(f -> f.getDeclaringClass() != ClassInfo.class)
                        .filter(f -> !f.getDeclaringClass().getName().startsWith("io.lumine.mythic."))
                        .findFirst().map(StackWalker.StackFrame::getDeclaringClass).orElse(null));

        // If no outside frame exists, MissingClassInfo is described in place of a caller.
        return of(Objects.requireNonNullElse(caller, MissingClassInfo.class));
    }

    public void warnClassIsUsingDeprecatedAPI(String replacement) {
        // A null usedMethod folds into the key className#unknown, so all such calls from one class
        // share a single warning.
        final var key = className + "#" + (usedMethod != null ? usedMethod.getName() : "unknown");
        if (!WARNED.add(key)) return;

        MythicLogger.log(Level.WARNING,
                buildDeprecationWarning("A third-party plugin is using a deprecated MythicMobs API method.", replacement));
    }

    // The deprecated class and method lines appear only when they have been set; a null jarName
    // prints as unknown.
    private String buildDeprecationWarning(String context, String replacement) {

        return "\n"
                + SEPARATOR + "\n"
                + " [DEPRECATED API] " + context + "\n"
                + "  Plugin JAR : " + (jarName != null ? jarName : "unknown") + "\n"
                + "  Caller      : " + className + "\n"
                + (usedClass != null ? "  Deprecated Class  : " + usedClass.getName() + "\n" : "")
                + (usedMethod != null ? "  Deprecated Method : " + formatMethod(usedMethod) + "\n" : "")
                + "  Replace With: " + replacement + "\n"
                + "  Action     : Notify the plugin author to update their MythicMobs integration.\n"
                + SEPARATOR;
    }

    // Uses simple names only. For example, method foo(String, int) declared on Bar gives
    // Bar#foo(String, int).
    private String formatMethod(@NotNull Method method) {
        final String params = Arrays.stream(method.getParameterTypes())
                .map(Class::getSimpleName)
                .collect(Collectors.joining(", "));
        return method.getDeclaringClass().getSimpleName() + "#" + method.getName() + "(" + params + ")";
    }

    public static class MissingClassInfo extends ClassInfo {

        private MissingClassInfo(@NotNull Class<?> clazz) {
            super(clazz);
        }

        @Override
        public String toString() {
            return "It was impossible to find the searched class";
        }
    }
}
