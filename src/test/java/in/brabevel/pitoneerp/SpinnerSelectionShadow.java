package in.brabevel.pitoneerp;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import android.widget.AdapterView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls the selection listener on every setSelection, even for the item
 * already selected; Android does not. The invoice screen selects the picked item again inside
 * its listener, which would loop forever here, so this host selects as Android does and calls
 * the listener only when the selection changes.
 */
@Implements(AbsSpinner.class)
public class SpinnerSelectionShadow extends ShadowAbsSpinner {

    @RealObject
    private AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        boolean changed = position != spinner.getSelectedItemPosition();
        reflector(Selection.class, spinner).setSelection(position);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        if (changed && listener != null && spinner.getAdapter() != null) {
            listener.onItemSelected(spinner, null, position, spinner.getAdapter().getItemId(position));
        }
    }

    @ForType(AbsSpinner.class)
    interface Selection {
        @Direct
        void setSelection(int position);
    }
}
