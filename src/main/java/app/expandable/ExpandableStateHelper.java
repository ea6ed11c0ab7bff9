/*
 * Keeps an expandable widget's expanded flag and an expanded-component id hint, saving them to a
 * Bundle and reading them back. Restoring an expanded state tells an enclosing CoordinatorLayout
 * that the view changed, so its dependent views can update.
 */
package app.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

public final class ExpandableStateHelper {
  private final View view;
  private boolean expanded = false;
  private int expandedComponentIdHint;

  public ExpandableStateHelper(ExpandableWidget expandableView) {
    // The cast throws ClassCastException if the widget is not a View.
    this.view = ((View) expandableView);
  }

  public int getExpandedComponentIdHint() {
    return this.expandedComponentIdHint;
  }

  public boolean isExpanded() {
    return this.expanded;
  }

  public void onRestoreInstanceState(Bundle bundle) {
    // Missing keys fall back to collapsed and a hint of 0, so an empty Bundle restores the initial
    // state.
    this.expanded = bundle.getBoolean("expanded", false);
    this.expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
    if (this.expanded) {
      this.notifyCoordinatorOfExpansion();
    }
  }

  public Bundle onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("expanded", this.expanded);
    bundle.putInt("expandedComponentIdHint", this.expandedComponentIdHint);
    return bundle;
  }

  public void setExpandedComponentIdHint(int expandedComponentIdHint) {
    this.expandedComponentIdHint = expandedComponentIdHint;
  }

  private void notifyCoordinatorOfExpansion() {
    ViewParent parent = this.view.getParent();
    // Only a direct CoordinatorLayout parent is notified; with any other parent, or none, nothing
    // happens.
    if (parent instanceof CoordinatorLayout) {
      ((CoordinatorLayout) parent).dispatchDependentViewsChanged(this.view);
    }

  }
}
