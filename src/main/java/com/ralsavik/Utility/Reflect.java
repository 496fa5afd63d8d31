/*
 * Looks up Camera.Parameters.getSupportedPreviewSizes once by reflection when the class loads,
 * then calls it through that handle; the result is null when the method was not found or could not
 * be accessed.
 */
package com.ralsavik.Utility;

import android.hardware.Camera;

import timber.log.Timber;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class Reflect
{
    private static Method supportedPreviewSizesMethod;

    static
    {
        initCompatibility();
    }

    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters)
    {
        try
        {
            if (supportedPreviewSizesMethod != null) {
                return (List)supportedPreviewSizesMethod.invoke(parameters, new Object[0]);
            }
        }
        catch (InvocationTargetException e)
        {
            Timber.e(e);
            // Unwraps the exception thrown by the invoked method, so callers see the original
            // RuntimeException or Error; checked causes are wrapped in a new RuntimeException.
            Throwable cause = e.getCause();
            if ((cause instanceof RuntimeException)) {
                throw ((RuntimeException)cause);
            }
            if ((cause instanceof Error)) {
                throw ((Error)cause);
            }
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            Timber.e(e);
        }
        return null;
    }

    private static void initCompatibility()
    {
        try
        {
            // If the lookup fails the field stays null and every call returns null.
            supportedPreviewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes", new Class[0]);
            return;
        }
        catch (NoSuchMethodException e)
        {
            Timber.e(e);
        }
    }
}
