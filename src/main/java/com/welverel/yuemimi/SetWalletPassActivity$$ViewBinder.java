/*
 * Wires SetWalletPassActivity to its layout. bind looks up each required view under the given
 * source, casts it into the matching activity field, and attaches debounced click listeners that
 * call submit, getVerifyCode, refreshCaptcha and back. The returned InnerUnbinder keeps the four
 * clicked views so that unbind can detach their listeners and null every field it set, exactly
 * once.
 */
package com.welverel.yuemimi;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SetWalletPassActivity$$ViewBinder<T extends SetWalletPassActivity> implements ViewBinder<T> {
  @CallSuper
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // createUnbinder is called first so that each clicked view can be recorded on the unbinder as
    // its binding is made. Subclasses can override it to supply their own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    target.label = finder.castView(finder.findRequiredView(source, R.id.label, "field 'label'"), R.id.label, "field 'label'");
    target.passwordView = finder.castView(finder.findRequiredView(source, R.id.password_view, "field 'passwordView'"), R.id.password_view, "field 'passwordView'");
    // A view that is both a field and a click target is looked up once into view, then cast,
    // stored on the unbinder and given a listener. A missing id makes findRequiredView throw, and
    // the quoted text names the field and method that needed it.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    unbinder.submitView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one, so rapid
    // repeated taps call the activity method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    view = finder.findRequiredView(source, R.id.get_code, "field 'mGetCodeBtn' and method 'getVerifyCode'");
    target.mGetCodeBtn = finder.castView(view, R.id.get_code, "field 'mGetCodeBtn'");
    unbinder.getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVerifyCode();
      }
    });
    target.phoneView = finder.castView(finder.findRequiredView(source, R.id.phone, "field 'phoneView'"), R.id.phone, "field 'phoneView'");
    target.codeView = finder.castView(finder.findRequiredView(source, R.id.code, "field 'codeView'"), R.id.code, "field 'codeView'");
    target.captcha_code = finder.castView(finder.findRequiredView(source, R.id.captcha_code, "field 'captcha_code'"), R.id.captcha_code, "field 'captcha_code'");
    view = finder.findRequiredView(source, R.id.captcha_img, "field 'captcha_img' and method 'refreshCaptcha'");
    target.captcha_img = finder.castView(view, R.id.captcha_img, "field 'captcha_img'");
    unbinder.captchaImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.refreshCaptcha();
      }
    });
    // These fields are typed as plain View, so the found view is assigned without castView.
    target.verify_phone_layout = finder.findRequiredView(source, R.id.verify_phone_layout, "field 'verify_phone_layout'");
    target.set_pass_layout = finder.findRequiredView(source, R.id.set_pass_layout, "field 'set_pass_layout'");
    target.bgView = finder.findRequiredView(source, R.id.bg_view, "field 'bgView'");
    target.inputParent = finder.findRequiredView(source, R.id.input_parent, "field 'inputParent'");
    target.phoneLabel = finder.castView(finder.findRequiredView(source, R.id.phone_label, "field 'phoneLabel'"), R.id.phone_label, "field 'phoneLabel'");
    target.contentLayout = finder.findRequiredView(source, R.id.content_layout, "field 'contentLayout'");
    target.rootLayout = finder.findRequiredView(source, R.id.root_layout, "field 'rootLayout'");
    // top_back is bound only as a click target, so no activity field is set for it and unbind only
    // clears its listener.
    view = finder.findRequiredView(source, R.id.top_back, "method 'back'");
    unbinder.topBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * bind fills all four view fields before it returns, because findRequiredView throws otherwise.
   * unbind(T) relies on each of them being non-null.
   */
  protected static class InnerUnbinder<T extends SetWalletPassActivity> implements Unbinder {
    private T target;

    View submitView;

    View getCodeView;

    View captchaImgView;

    View topBackView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * unbind is final and is the only entry point. A second call finds target null and throws, so
     * the bindings are cleared once. Subclasses extend unbind(T) instead.
     */
    @CallSuper
    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      unbind(target);
      // target is cleared only after unbind(target) returns. If unbinding throws part way, target
      // is still set.
      this.target = null;
    }

    /**
     * Detaches each recorded click listener and nulls each field that bind set, so the activity no
     * longer holds those views.
     */
    protected void unbind(T target) {
      target.label = null;
      target.passwordView = null;
      submitView.setOnClickListener(null);
      target.submit = null;
      getCodeView.setOnClickListener(null);
      target.mGetCodeBtn = null;
      target.phoneView = null;
      target.codeView = null;
      target.captcha_code = null;
      captchaImgView.setOnClickListener(null);
      target.captcha_img = null;
      target.verify_phone_layout = null;
      target.set_pass_layout = null;
      target.bgView = null;
      target.inputParent = null;
      target.phoneLabel = null;
      target.contentLayout = null;
      target.rootLayout = null;
      topBackView.setOnClickListener(null);
    }
  }
}
