/*
 * One click listener serving two roles chosen by classId: 0 switches the main screen to a
 * category, and any other value applies an entry picked from a choice list. The target field holds
 * a MainActivity or a ChoiceHolder to match, and position is the clicked index.
 */
package app.purchase;

import android.text.Editable;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import org.vellevia.ds.MainActivity;

import app.binding.MainBinding;
import app.choice.ChoiceDialog;
import app.choice.ChoiceHolder;

public final class ClickAction implements View.OnClickListener {
    public final int classId;
    public final Object target;
    public final int position;

    public ClickAction(int position, int classId, Object target) {
        this.classId = classId;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                int category = this.position;
                mainActivity.category = category;
                // Picking a category resets the search: the stored text is emptied and the input
                // field is cleared, then the category list is collapsed and redrawn.
                mainActivity.searchText = "";
                MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Editable text = mainBinding.searchInput.getText();
                if (text != null) {
                    text.clear();
                }
                mainActivity.categoriesExpanded = false;
                mainActivity.renderCategories();
                MainBinding mainBinding2 = mainActivity.binding;
                if (mainBinding2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The app bar is expanded without animation and the list is scrolled to the top
                // before the reload, so the new category is shown from its first item.
                mainBinding2.appBar.setExpanded(true, false);
                MainBinding mainBinding3 = mainActivity.binding;
                if (mainBinding3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding3.homeList.scrollToPosition(0);
                // This category change passes true as the first argument; the scroll-triggered
                // loads in ScrollListener pass false.
                mainActivity.loadItems(true, null);
                break;
            default:
                ChoiceHolder holder = (ChoiceHolder) this.target;
                int selected = holder.selectedIndex;
                int clicked = this.position;
                ChoiceDialog dialog = holder.dialog;
                // Clicking the entry that is already selected skips select, and the popup is
                // dismissed either way. E.g. selectedIndex 2 and position 2 only dismiss, while
                // position 3 selects values[3] and then dismisses.
                if (clicked != selected) {
                    ChoiceDialog.select(dialog, holder.values[clicked]);
                }
                dialog.popup.dismiss();
                break;
        }
    }
}
