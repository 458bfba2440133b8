/*
 * Checks every generated view binding by reflection. It lists the *Binding.java sources, loads
 * each class by name, calls its static inflate with an AppTheme-themed inflater, and asserts that
 * a root view came back.
 */
package net.velvatec.puff;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.viewbinding.ViewBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every class in net.velvatec.puff.databinding finds its views in its layout. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @After
    public void tearDown() throws Exception {
        AppHost.shutdown();
    }

    @Test
    public void eachBindingInflatesAndBindsItsLayout() throws Exception {
        // The path is relative to the working directory; listFiles gives null if that directory is
        // missing. The two asserts fail on null or empty instead of passing with nothing checked.
        File[] sources = new File("src/main/java/net/velvatec/puff/databinding").listFiles((dir, name) -> name.endsWith("Binding.java"));
        assertNotNull(sources);
        assertTrue(sources.length > 0);
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(AppHost.app(), R.style.AppTheme));
        for (File f : sources) {
            String name = "net.velvatec.puff.databinding." + f.getName().replace(".java", "");
            Object binding;
            try {
                binding = Class.forName(name).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new AssertionError(name + ": " + e.getCause(), e.getCause());
            }
            assertNotNull(name, ((ViewBinding) binding).getRoot());
        }
    }
}
