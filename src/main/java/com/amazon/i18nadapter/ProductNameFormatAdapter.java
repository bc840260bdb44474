package com.amazon.i18nadapter;

import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.amazon.i18n.util.ProductNameFormat;

import java.util.Arrays;

/**
 * Provides formatted names, using either ProductNameFormat provided by the i18n
 * shared library if this library is available on FireOS or com.amazon.android.
 * util.ProductNameFormat
 */
public class ProductNameFormatAdapter
{
    /**
     * Matched exactly, case-sensitive, against the names returned by
     * PackageManager.getSystemSharedLibraryNames().
     */
    public static final String SL_I18N_SHARED_LIBRARY = "com.amazon.i18n.util";

    /**
     * Null until the first lookup. After that it holds the detection result for the life of the
     * process, so later pkgManager arguments are never consulted again.
     */
    private static Boolean slI18nLibraryAvailable;

    /**
     * Replacement for ProductNameFormat.Type, mapped to the type of whichever
     * ProductNameFormat implementation is available.
     */
    public enum Type
    {
        GENERIC, SHORT, MEDIUM, LONG, FULL, GENERATIONAL, DEFAULT;

        /**
         * The resource id comes from whichever implementation was detected, so the same constant
         * can give different ids on devices with and without the shared library.
         */
        public int getNameResId(PackageManager pkgManager)
        {
            if (cacheAndFetchSLI18nLibraryAvailable(pkgManager))
            {
                return getSLProductNameFormatType(this).getNameResId();
            }
            else
            {
                return getFosProductNameFormatType(this).getNameResId();
            }
        }
    }

    /**
     * Provide formatted name with resource resId and using format type
     * @param pkgManager package manager used to detect the i18n shared library
     * @param resources resources to read the name from
     * @param resId resource id of name
     * @param type format type
     * @param args format arguments
     * @return formatted name
     */
    public static String format(PackageManager pkgManager, Resources resources,
            int resId, Type type, Object... args)
    {
        if (cacheAndFetchSLI18nLibraryAvailable(pkgManager))
        {
            return ProductNameFormat.format(resources, resId,
                    getSLProductNameFormatType(type), args);
        }
        else
        {
            return com.amazon.android.util.ProductNameFormat.format(resources,
                    resId, getFosProductNameFormatType(type), args);
        }
    }

    /**
     * Provide formatted name with name and using format type
     * @param pkgManager package manager used to detect the i18n shared library
     * @param resources resources used by the i18n shared library
     * @param name basic name
     * @param type format type
     * @param args format arguments
     * @return formatted name
     */
    public static String format(PackageManager pkgManager, Resources resources,
            String name, Type type, Object... args)
    {
        if (cacheAndFetchSLI18nLibraryAvailable(pkgManager))
        {
            return ProductNameFormat.format(resources, name,
                    getSLProductNameFormatType(type), args);
        }
        else
        {
            // The fallback formatter takes no Resources, so the resources argument is only used
            // when the shared library is present.
            return com.amazon.android.util.ProductNameFormat.format(name,
                    getFosProductNameFormatType(type), args);
        }
    }

    public static com.amazon.android.util.ProductNameFormat.Type getFosProductNameFormatType(
            Type type)
    {
        switch (type)
        {
        case SHORT:
            return com.amazon.android.util.ProductNameFormat.Type.SHORT;
        case MEDIUM:
            return com.amazon.android.util.ProductNameFormat.Type.MEDIUM;
        case LONG:
            return com.amazon.android.util.ProductNameFormat.Type.LONG;
        case FULL:
            return com.amazon.android.util.ProductNameFormat.Type.FULL;
        case GENERATIONAL:
            return com.amazon.android.util.ProductNameFormat.Type.GENERATIONAL;
        case GENERIC:
            return com.amazon.android.util.ProductNameFormat.Type.GENERIC;
        case DEFAULT:
            return com.amazon.android.util.ProductNameFormat.Type.DEFAULT;
        // Unreachable for the current constants. It maps any constant added later to DEFAULT. A
        // null type throws NullPointerException at the switch.
        default:
            return com.amazon.android.util.ProductNameFormat.Type.DEFAULT;
        }
    }

    public static ProductNameFormat.Type getSLProductNameFormatType(Type type)
    {
        switch (type)
        {
        case SHORT:
            return ProductNameFormat.Type.SHORT;
        case MEDIUM:
            return ProductNameFormat.Type.MEDIUM;
        case LONG:
            return ProductNameFormat.Type.LONG;
        case FULL:
            return ProductNameFormat.Type.FULL;
        case GENERATIONAL:
            return ProductNameFormat.Type.GENERATIONAL;
        case GENERIC:
            return ProductNameFormat.Type.GENERIC;
        case DEFAULT:
            return ProductNameFormat.Type.DEFAULT;
        default:
            return ProductNameFormat.Type.DEFAULT;
        }
    }

    private static boolean cacheAndFetchSLI18nLibraryAvailable(PackageManager pkgManager)
    {
        // This is double-checked, so the library list is read at most once under the class lock.
        // Every call after that returns the cached value.
        if (slI18nLibraryAvailable == null)
        {
            synchronized (ProductNameFormatAdapter.class)
            {
                if (slI18nLibraryAvailable == null)
                {
                    slI18nLibraryAvailable = containsSLI18nLibrary(pkgManager);
                }
            }
        }
        return slI18nLibraryAvailable;
    }

    public static boolean containsSLI18nLibrary(PackageManager pkgManager)
    {
        String[] libs = pkgManager.getSystemSharedLibraryNames();
        // A null list from the package manager is treated as the library being absent.
        return libs != null ? Arrays.asList(libs).contains(
                SL_I18N_SHARED_LIBRARY) : false;
    }

}
