/*
 * Shows a full-screen dialog of eleven font options, underlines the option in effect, and passes a
 * new pick to the hosting MainActivity. onAttach keeps the context and activity. onCreateView
 * reads the saved font path from SharedPreferenceHandler, sets each option's tap to record its
 * asset path in changedFont and move the underline to it, then underlines the saved path. The save
 * button closes the dialog when the pick matches the saved path and otherwise calls
 * MainActivity.changeFont. onStart sizes the window to the display, and onDestroy drops the held
 * activity and context.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.SharedPreferenceHandler;

public class ChangeFontDialogFragment extends DialogFragment {

    /**
     * Root of the inflated fragment_change_font layout, kept so the views below can be looked up
     * from it.
     */
    View view;
    /**
     * Set in onAttach and cleared in onDestroy; read when loading preferences in onCreateView.
     */
    Context context;
    /**
     * Same object as context, cast in onAttach, so a host that is not a MainActivity fails there
     * with a ClassCastException; used for the premium check, changeFont and the display size.
     */
    MainActivity activity;
    /**
     * Theme color read from preferences each time the view is created.
     */
    int themeColor;
    /**
     * The save button plus one TextView per font option; checkPresentFont changes the paint flags
     * of all eleven option views on every call.
     */
    TextView save, font1TextView, domesticTextView, bloggerSansTextView, kirvyTextView,
    carolingiaTextView, chanceryTextView, monoglycerideTextView, simplificaTextView,
    qokijoTextView, rebeccaTextView, nickelodeonTextView;
    /**
     * font is the asset path loaded from preferences when the view is created; changedFont holds
     * the path of the option tapped last and stays null until a tap.
     */
    String font, changedFont;
    /**
     * Scroll container that holds the option list in the layout.
     */
    ScrollView scrollView;

    /**
     * Display size in pixels, written by getScreenDim just before onStart copies it into the
     * window attributes.
     */
    private int scrWidth, scrHeight;

    /**
     * Creates the dialog with no arguments bundle, since all state comes from preferences and the
     * host activity.
     */
    public static ChangeFontDialogFragment newInstance() {
        return new ChangeFontDialogFragment();
    }

    /**
     * Runs before onCreateView, so context and activity are set by the time the view is built.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (MainActivity) context;
    }

    /**
     * Builds the option list, wires every tap, and underlines the saved font last, once every
     * option view has been found.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_change_font,container,false);
        scrollView = view.findViewById(R.id.scroll_view);

        // Read here but not applied to any view in this method.
        themeColor = SharedPreferenceHandler.getThemeColor(context);

        save = view.findViewById(R.id.save);
        String s;
        // Only the button label depends on isPremium; the click handler below is the same for both
        // labels.
        if (activity.isPremium()){
            s = getString(R.string.save);
        }
        else {
            s = getString(R.string.get_pro);
        }
        save.setText(s);
        // The handler reads font and changedFont at click time, so font being assigned a few lines
        // later is fine, because no click can happen before this method returns.
        save.setOnClickListener(view -> {
            // String.equals compares by content, so tapping the already saved option and then save
            // only closes the dialog; changeFont is skipped.
            if (font.equals(changedFont)){
                dismiss();
            }
            else {
                // The dialog is not dismissed on this branch; what follows the change is left to
                // MainActivity.changeFont.
                activity.changeFont(changedFont);
            }
        });

        // The saved path, compared against later picks and used for the first underline at the end
        // of this method.
        font = SharedPreferenceHandler.getFont(context);

        font1TextView = view.findViewById(R.id.font1_text_view);
        // Each option follows the same two steps: store its asset path as the pending pick, then
        // underline it and clear the underline from the other ten. The lambda parameter named view
        // is the tapped view and hides the field.
        font1TextView.setOnClickListener(view -> {
            changedFont = "fonts/font1.ttf";
            checkPresentFont("fonts/font1.ttf");
        });

        domesticTextView = view.findViewById(R.id.domestic_text_view);
        domesticTextView.setOnClickListener(view -> {
            changedFont = "fonts/domestic.ttf";
            checkPresentFont("fonts/domestic.ttf");
        });

        bloggerSansTextView = view.findViewById(R.id.blogger_text_view);
        bloggerSansTextView.setOnClickListener(view -> {
            changedFont = "fonts/blogger_sans.ttf";
            checkPresentFont("fonts/blogger_sans.ttf");
        });

        kirvyTextView = view.findViewById(R.id.kirvy_text_view);
        kirvyTextView.setOnClickListener(view -> {
            // The only option given as an .otf path; the switch in checkPresentFont must use the
            // same string or this option never gets underlined.
            changedFont = "fonts/kirvy.otf";
            checkPresentFont("fonts/kirvy.otf");
        });

        carolingiaTextView = view.findViewById(R.id.carolingia_text_view);
        carolingiaTextView.setOnClickListener(view -> {
            changedFont = "fonts/carolingia.ttf";
            checkPresentFont("fonts/carolingia.ttf");
        });

        chanceryTextView = view.findViewById(R.id.chancery_text_view);
        chanceryTextView.setOnClickListener(view -> {
            changedFont = "fonts/chancery.ttf";
            checkPresentFont("fonts/chancery.ttf");
        });

        monoglycerideTextView = view.findViewById(R.id.monoglyceride_text_view);
        monoglycerideTextView.setOnClickListener(view -> {
            changedFont = "fonts/monoglyceride.ttf";
            checkPresentFont("fonts/monoglyceride.ttf");
        });

        simplificaTextView = view.findViewById(R.id.simplifica_text_view);
        simplificaTextView.setOnClickListener(view -> {
            changedFont = "fonts/simplifica.ttf";
            checkPresentFont("fonts/simplifica.ttf");
        });

        qokijoTextView = view.findViewById(R.id.qokijo_text_view);
        qokijoTextView.setOnClickListener(view -> {
            changedFont = "fonts/qokijo.ttf";
            checkPresentFont("fonts/qokijo.ttf");
        });

        rebeccaTextView = view.findViewById(R.id.rebecca_text_view);
        rebeccaTextView.setOnClickListener(view -> {
            changedFont = "fonts/rebecca.ttf";
            checkPresentFont("fonts/rebecca.ttf");
        });

        nickelodeonTextView = view.findViewById(R.id.nickelodeon_text_view);
        nickelodeonTextView.setOnClickListener(view -> {
            changedFont = "fonts/nickelodeon.ttf";
            checkPresentFont("fonts/nickelodeon.ttf");
        });

        // Must come after every findViewById above, because each switch branch touches all eleven
        // option views and an unassigned one would throw a NullPointerException.
        checkPresentFont(font);

        return view;
    }

    /**
     * Underlines the view whose asset path matches the argument and clears the underline on the
     * other ten. Each view's new flags come from font1TextView's current flags with
     * UNDERLINE_TEXT_FLAG added or removed, so all option views end up with the same base flags.
     * The parameter hides the font field.
     */
    private void checkPresentFont(String font){
        // Matching is exact and case-sensitive; a path with no case, such as one not in this list,
        // leaves every view's flags as they were, since there is no default branch.
        switch (font){
            case "fonts/font1.ttf":
                // Example: if font1TextView's flags are 0x101, OR with UNDERLINE_TEXT_FLAG (0x08)
                // gives 0x109, so font1 is shown underlined.
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                // font1TextView is underlined at this point, so the mask is needed: 0x109 AND NOT
                // 0x08 gives 0x101, leaving this view without the underline.
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            // In this branch and the ones after it, the chosen view is set first from
            // font1TextView's flags, which may still carry an underline. The OR gives the same
            // result either way.
            case "fonts/domestic.ttf":
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                // font1TextView is cleared before any further view copies its flags, so the
                // remaining views take flags without the underline.
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            // Same order as the branch above: chosen view first, then font1TextView is cleared
            // among the others; only which view gets the OR changes.
            case "fonts/blogger_sans.ttf":
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            // Matches the .otf path set by the kirvy option's tap handler.
            case "fonts/kirvy.otf":
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            case "fonts/carolingia.ttf":
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            case "fonts/chancery.ttf":
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            // In this and the following branches font1TextView is cleared after some other views.
            // The mask strips the underline from each copy, so an underline still on font1 at that
            // point does not carry over to those views.
            case "fonts/monoglyceride.ttf":
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            case "fonts/simplifica.ttf":
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            // Chosen view is qokijo; the other ten, simplifica included, lose the underline.
            case "fonts/qokijo.ttf":
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            case "fonts/rebecca.ttf":
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;

            // Last option in the list; like every branch it writes all eleven views, so only
            // nickelodeon is left underlined.
            case "fonts/nickelodeon.ttf":
                nickelodeonTextView.setPaintFlags(font1TextView.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);
                domesticTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                bloggerSansTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                kirvyTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                carolingiaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                chanceryTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                monoglycerideTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                font1TextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                simplificaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                qokijoTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                rebeccaTextView.setPaintFlags(font1TextView.getPaintFlags() &
                        (~Paint.UNDERLINE_TEXT_FLAG));
                break;
        }
    }

    /**
     * Runs each time the dialog becomes visible and stretches its window to the full display size.
     */
    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and there is then no
        // window to resize.
        if (getDialog() == null) {
            return;
        }

        getScreenDim();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything except width and height, which are
        // set just below.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.height = scrHeight;
        params.width = scrWidth;
        getDialog().getWindow().setAttributes(params);
        // A transparent window background lets the layout's own background show up to the edges.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reads the default display's size in pixels through the activity's WindowManager and stores
     * it in scrWidth and scrHeight for onStart.
     */
    private void getScreenDim() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        scrWidth = size.x;
        scrHeight = size.y;
    }

    /**
     * Clearing these drops the fragment's hold on the activity once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        context = null;
    }
}
