// Stand-in for the viewbinding library's android.viewbinding.ViewBinding (the library is not served here).
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
