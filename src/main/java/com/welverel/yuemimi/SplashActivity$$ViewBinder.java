/*
 * Binds SplashActivity's splash_img field to its required view and casts it to the field's type.
 * The returned unbinder nulls that field once.
 */
package com.welverel.yuemimi;

import android.support.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ViewBinder<T> {
  @CallSuper
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.splash_img = finder.castView(finder.findRequiredView(source, R.id.splash_img, "field 'splash_img'"), R.id.splash_img, "field 'splash_img'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends SplashActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second call finds target null and throws, so the field is cleared once. Subclasses extend
     * unbind(T) instead.
     */
    @CallSuper
    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.splash_img = null;
    }
  }
}
