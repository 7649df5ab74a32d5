package app.util;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds typefaces through a hidden Typeface factory found by reflection, using the font class and
 * method held by the base class.
 */
public final class ReflectiveTypefaceCreator extends TypefaceFactoryBase {
    @Override
    public final Typeface createFromBuffer(Object fontFamily)
 {
Typeface typeface;
try {
// The factory takes an array of the font class itself, so a one-element array of that runtime type
// is built instead of an Object[].
Object fontFamilies = Array.newInstance(this.fontClass,1);
Array.set(fontFamilies,0,fontFamily);
// The factory is static, so the receiver is null; the two -1 values fill its two int parameters.
typeface = (Typeface)this.createMethod.invoke(null,fontFamilies,"sans-serif",-1,-1);

} catch (IllegalAccessException | InvocationTargetException e) {
// Reflection failures are rethrown unchecked, so this method never returns null from a caught
// error.
throw new RuntimeException(e);
}
return typeface;
}

/**
     * Create and return a method about creating typeface.
     * @param fontClass a class about a font file.
     * @return a method to create typeface from specified font file.
     * @throws NoSuchMethodException reflection fails.
     */
    @Override
    public final Method findCreateMethod(Class fontClass) throws NoSuchMethodException {
        // The lookup needs the array class of fontClass, for example FontFamily[] for FontFamily;
        // the element class alone would not match.
        Class<?> type = Array.newInstance(fontClass,1).getClass();
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",new Class[] { type, String.class, int.class, int.class });
        method.setAccessible(true);
        return method;
    }
}
