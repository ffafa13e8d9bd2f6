/*
 * Wires a CashoutActivity to its layout. bind looks up four required input fields and two
 * clickable views, keeps the clickable views on an unbinder, and routes their debounced clicks to
 * back and submit. The returned unbinder later clears the fields and listeners, and it can be used
 * only once.
 */
package com.welverel.yuemimi;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class CashoutActivity$$ViewBinder<T extends CashoutActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created first so each clickable view can be recorded on it as soon as it is
    // found, since unbind needs those references to detach listeners.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the given description when the id is absent from source, and
    // castView converts the view to the field's EditText type.
    target.cashNum = finder.castView(finder.findRequiredView(source, R.id.cash_num, "field 'cashNum'"), R.id.cash_num, "field 'cashNum'");
    target.bankCardNum = finder.castView(finder.findRequiredView(source, R.id.bank_card_num, "field 'bankCardNum'"), R.id.bank_card_num, "field 'bankCardNum'");
    target.realName = finder.castView(finder.findRequiredView(source, R.id.real_name, "field 'realName'"), R.id.real_name, "field 'realName'");
    target.kaihuBank = finder.castView(finder.findRequiredView(source, R.id.kaihu_bank, "field 'kaihuBank'"), R.id.kaihu_bank, "field 'kaihuBank'");
    // The chained assignment keeps the view both in the local, for attaching the listener, and on
    // the unbinder, for later removal.
    unbinder.topBackView = view = finder.findRequiredView(source, R.id.top_back, "method 'back'");
    // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    unbinder.submitView = view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.submit();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can supply its own unbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.welverel.yuemimi.CashoutActivity> implements Unbinder {
    private T target;

    View topBackView;

    View submitView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call fails here instead of touching
      // released views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the four input fields and removes both click listeners, so the views no longer hold
     * listeners referencing target.
     */
    protected void unbind(T target) {
      target.cashNum = null;
      target.bankCardNum = null;
      target.realName = null;
      target.kaihuBank = null;

      topBackView.setOnClickListener(null);
      submitView.setOnClickListener(null);
    }
  }
}
