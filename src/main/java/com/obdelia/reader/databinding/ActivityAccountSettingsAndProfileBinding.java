/*
 * Binds R.layout.activity_account_settings_and_profile: inflate builds the tree, and bind looks up
 * 25 child views by ID, namely the toolbar, a progress bar, text views and the LinearLayout and
 * RelativeLayout containers around them, then passes them to the private constructor with the
 * LinearLayout root. Lookups follow field order, and the first ID not found ends the search with a
 * NullPointerException naming it, so a binding exists only when all 25 were found. A new view
 * needs a field, a constructor parameter and assignment, a lookup block and an argument in
 * matching position.
 */
package com.obdelia.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdelia.reader.R;

public final class ActivityAccountSettingsAndProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar appBar;

  /**
   * Bound from R.id.progressBar, the one ID here in camel case; the layout must use that exact
   * spelling or bind reports it missing.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textviewFavoriteAuthor;

  @NonNull
  public final TextView textviewFavoriteBook;

  @NonNull
  public final TextView textviewReadingGoal;

  /**
   * Six textviewTag fields share a suffix with a textview field; textviewTagManageAccount and
   * textviewTagUserPassword have no such partner, and their suffixes match the viewManageAccount
   * and viewUserPassword containers instead.
   */
  @NonNull
  public final TextView textviewTagFavoriteAuthor;

  @NonNull
  public final TextView textviewTagFavoriteBook;

  @NonNull
  public final TextView textviewTagManageAccount;

  @NonNull
  public final TextView textviewTagReadingGoal;

  @NonNull
  public final TextView textviewTagUserBirthday;

  @NonNull
  public final TextView textviewTagUserEmail;

  @NonNull
  public final TextView textviewTagUserPassword;

  @NonNull
  public final TextView textviewTagUsername;

  @NonNull
  public final TextView textviewUserBirthday;

  @NonNull
  public final TextView textviewUserEmail;

  @NonNull
  public final TextView textviewUsername;

  @NonNull
  public final RelativeLayout viewFavoriteAuthor;

  @NonNull
  public final RelativeLayout viewFavoriteBook;

  @NonNull
  public final RelativeLayout viewManageAccount;

  /**
   * Unlike the other view containers here, which are RelativeLayout, this one is a LinearLayout.
   */
  @NonNull
  public final LinearLayout viewProfile;

  @NonNull
  public final RelativeLayout viewReadingGoal;

  @NonNull
  public final RelativeLayout viewUserBirthday;

  @NonNull
  public final RelativeLayout viewUserEmail;

  @NonNull
  public final RelativeLayout viewUserPassword;

  @NonNull
  public final RelativeLayout viewUsername;

  /**
   * Parameters follow the same order as the fields and the lookups in bind; since most share a
   * type, swapping two arguments in bind's call would compile but attach the wrong views.
   */
  private ActivityAccountSettingsAndProfileBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar appBar, @NonNull ProgressBar progressBar,
      @NonNull TextView textviewFavoriteAuthor, @NonNull TextView textviewFavoriteBook,
      @NonNull TextView textviewReadingGoal, @NonNull TextView textviewTagFavoriteAuthor,
      @NonNull TextView textviewTagFavoriteBook, @NonNull TextView textviewTagManageAccount,
      @NonNull TextView textviewTagReadingGoal, @NonNull TextView textviewTagUserBirthday,
      @NonNull TextView textviewTagUserEmail, @NonNull TextView textviewTagUserPassword,
      @NonNull TextView textviewTagUsername, @NonNull TextView textviewUserBirthday,
      @NonNull TextView textviewUserEmail, @NonNull TextView textviewUsername,
      @NonNull RelativeLayout viewFavoriteAuthor, @NonNull RelativeLayout viewFavoriteBook,
      @NonNull RelativeLayout viewManageAccount, @NonNull LinearLayout viewProfile,
      @NonNull RelativeLayout viewReadingGoal, @NonNull RelativeLayout viewUserBirthday,
      @NonNull RelativeLayout viewUserEmail, @NonNull RelativeLayout viewUserPassword,
      @NonNull RelativeLayout viewUsername) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.progressBar = progressBar;
    this.textviewFavoriteAuthor = textviewFavoriteAuthor;
    this.textviewFavoriteBook = textviewFavoriteBook;
    this.textviewReadingGoal = textviewReadingGoal;
    this.textviewTagFavoriteAuthor = textviewTagFavoriteAuthor;
    this.textviewTagFavoriteBook = textviewTagFavoriteBook;
    this.textviewTagManageAccount = textviewTagManageAccount;
    this.textviewTagReadingGoal = textviewTagReadingGoal;
    this.textviewTagUserBirthday = textviewTagUserBirthday;
    this.textviewTagUserEmail = textviewTagUserEmail;
    this.textviewTagUserPassword = textviewTagUserPassword;
    this.textviewTagUsername = textviewTagUsername;
    this.textviewUserBirthday = textviewUserBirthday;
    this.textviewUserEmail = textviewUserEmail;
    this.textviewUsername = textviewUsername;
    this.viewFavoriteAuthor = viewFavoriteAuthor;
    this.viewFavoriteBook = viewFavoriteBook;
    this.viewManageAccount = viewManageAccount;
    this.viewProfile = viewProfile;
    this.viewReadingGoal = viewReadingGoal;
    this.viewUserBirthday = viewUserBirthday;
    this.viewUserEmail = viewUserEmail;
    this.viewUserPassword = viewUserPassword;
    this.viewUsername = viewUsername;
  }

  /**
   * Returns the LinearLayout handed to the constructor, narrowed from ViewBinding's View type so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach; the root then has no container to
   * resolve its layout attributes against.
   */
  @NonNull
  public static ActivityAccountSettingsAndProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingsAndProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters; with attachToRoot false the inflater returns
    // the new root itself, which bind needs, rather than parent.
    View root = inflater.inflate(R.layout.activity_account_settings_and_profile, parent, false);
    if (attachToParent) {
      // Only reached with attachToParent true, which needs a non-null parent or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingsAndProfileBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its ID for the error message.
    int id;
    missingId: {
      // findChildViewById searches below rootView, so each of these IDs must belong to a view
      // inside the root, not to the root itself.
      Toolbar appBar = ViewBindings.findChildViewById(rootView, R.id.app_bar);
      if (appBar == null) {
        id = R.id.app_bar;
        break missingId;
      }

      // The progress bar is only fetched; bind never changes its visibility, so it keeps whatever
      // state the layout declares.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }

      // Example: with the toolbar and progress bar present but textview_favorite_author and
      // view_username both absent, this block breaks first, the 22 lookups after it are skipped,
      // and only textview_favorite_author is reported.
      TextView textviewFavoriteAuthor = ViewBindings.findChildViewById(rootView, R.id.textview_favorite_author);
      if (textviewFavoriteAuthor == null) {
        id = R.id.textview_favorite_author;
        break missingId;
      }

      TextView textviewFavoriteBook = ViewBindings.findChildViewById(rootView, R.id.textview_favorite_book);
      if (textviewFavoriteBook == null) {
        id = R.id.textview_favorite_book;
        break missingId;
      }

      TextView textviewReadingGoal = ViewBindings.findChildViewById(rootView, R.id.textview_reading_goal);
      if (textviewReadingGoal == null) {
        id = R.id.textview_reading_goal;
        break missingId;
      }

      TextView textviewTagFavoriteAuthor = ViewBindings.findChildViewById(rootView, R.id.textview_tag_favorite_author);
      if (textviewTagFavoriteAuthor == null) {
        id = R.id.textview_tag_favorite_author;
        break missingId;
      }

      TextView textviewTagFavoriteBook = ViewBindings.findChildViewById(rootView, R.id.textview_tag_favorite_book);
      if (textviewTagFavoriteBook == null) {
        id = R.id.textview_tag_favorite_book;
        break missingId;
      }

      TextView textviewTagManageAccount = ViewBindings.findChildViewById(rootView, R.id.textview_tag_manage_account);
      if (textviewTagManageAccount == null) {
        id = R.id.textview_tag_manage_account;
        break missingId;
      }

      TextView textviewTagReadingGoal = ViewBindings.findChildViewById(rootView, R.id.textview_tag_reading_goal);
      if (textviewTagReadingGoal == null) {
        id = R.id.textview_tag_reading_goal;
        break missingId;
      }

      TextView textviewTagUserBirthday = ViewBindings.findChildViewById(rootView, R.id.textview_tag_user_birthday);
      if (textviewTagUserBirthday == null) {
        id = R.id.textview_tag_user_birthday;
        break missingId;
      }

      TextView textviewTagUserEmail = ViewBindings.findChildViewById(rootView, R.id.textview_tag_user_email);
      if (textviewTagUserEmail == null) {
        id = R.id.textview_tag_user_email;
        break missingId;
      }

      TextView textviewTagUserPassword = ViewBindings.findChildViewById(rootView, R.id.textview_tag_user_password);
      if (textviewTagUserPassword == null) {
        id = R.id.textview_tag_user_password;
        break missingId;
      }

      TextView textviewTagUsername = ViewBindings.findChildViewById(rootView, R.id.textview_tag_username);
      if (textviewTagUsername == null) {
        id = R.id.textview_tag_username;
        break missingId;
      }

      // bind only fetches references; it sets no text on this or any other text view.
      TextView textviewUserBirthday = ViewBindings.findChildViewById(rootView, R.id.textview_user_birthday);
      if (textviewUserBirthday == null) {
        id = R.id.textview_user_birthday;
        break missingId;
      }

      TextView textviewUserEmail = ViewBindings.findChildViewById(rootView, R.id.textview_user_email);
      if (textviewUserEmail == null) {
        id = R.id.textview_user_email;
        break missingId;
      }

      TextView textviewUsername = ViewBindings.findChildViewById(rootView, R.id.textview_username);
      if (textviewUsername == null) {
        id = R.id.textview_username;
        break missingId;
      }

      // This and the RelativeLayout lookups after it fetch containers separately from the text
      // views found earlier, so a container and a text view of the same suffix must each exist
      // under its own ID.
      RelativeLayout viewFavoriteAuthor = ViewBindings.findChildViewById(rootView, R.id.view_favorite_author);
      if (viewFavoriteAuthor == null) {
        id = R.id.view_favorite_author;
        break missingId;
      }

      RelativeLayout viewFavoriteBook = ViewBindings.findChildViewById(rootView, R.id.view_favorite_book);
      if (viewFavoriteBook == null) {
        id = R.id.view_favorite_book;
        break missingId;
      }

      RelativeLayout viewManageAccount = ViewBindings.findChildViewById(rootView, R.id.view_manage_account);
      if (viewManageAccount == null) {
        id = R.id.view_manage_account;
        break missingId;
      }

      // If view_profile exists but is not a LinearLayout, the generic lookup's cast fails here
      // with ClassCastException instead of the missing-view error.
      LinearLayout viewProfile = ViewBindings.findChildViewById(rootView, R.id.view_profile);
      if (viewProfile == null) {
        id = R.id.view_profile;
        break missingId;
      }

      RelativeLayout viewReadingGoal = ViewBindings.findChildViewById(rootView, R.id.view_reading_goal);
      if (viewReadingGoal == null) {
        id = R.id.view_reading_goal;
        break missingId;
      }

      RelativeLayout viewUserBirthday = ViewBindings.findChildViewById(rootView, R.id.view_user_birthday);
      if (viewUserBirthday == null) {
        id = R.id.view_user_birthday;
        break missingId;
      }

      RelativeLayout viewUserEmail = ViewBindings.findChildViewById(rootView, R.id.view_user_email);
      if (viewUserEmail == null) {
        id = R.id.view_user_email;
        break missingId;
      }

      RelativeLayout viewUserPassword = ViewBindings.findChildViewById(rootView, R.id.view_user_password);
      if (viewUserPassword == null) {
        id = R.id.view_user_password;
        break missingId;
      }

      // Last lookup; reaching the return below means all 25 child views were found and no
      // constructor argument is null.
      RelativeLayout viewUsername = ViewBindings.findChildViewById(rootView, R.id.view_username);
      if (viewUsername == null) {
        id = R.id.view_username;
        break missingId;
      }

      // rootView is cast to LinearLayout to match getRoot's type, so a root of another class
      // throws ClassCastException, and only after all lookups succeeded.
      return new ActivityAccountSettingsAndProfileBinding((LinearLayout) rootView, appBar,
          progressBar, textviewFavoriteAuthor, textviewFavoriteBook, textviewReadingGoal,
          textviewTagFavoriteAuthor, textviewTagFavoriteBook, textviewTagManageAccount,
          textviewTagReadingGoal, textviewTagUserBirthday, textviewTagUserEmail,
          textviewTagUserPassword, textviewTagUsername, textviewUserBirthday, textviewUserEmail,
          textviewUsername, viewFavoriteAuthor, viewFavoriteBook, viewManageAccount, viewProfile,
          viewReadingGoal, viewUserBirthday, viewUserEmail, viewUserPassword, viewUsername);
    }
    // getResourceName yields package:type/entry, for example com.obdelia.reader:id/view_profile.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
