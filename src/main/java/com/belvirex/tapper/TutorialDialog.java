/*
 * Presents a four-page tutorial in a centred dialog, with Previous and Next buttons stepping a
 * page counter and a review button that opens the app's store listing. Each button handler changes
 * currentPage first and then picks the text for the new page, and showPage writes both text views.
 * The last page relabels Next to "Begin", and pressing it there dismisses the dialog. The review
 * button is shown only when saved preferences hold a "last" value, and a failed store launch
 * reports through a snackbar on MainActivity's layout.
 */
package com.belvirex.tapper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class TutorialDialog extends Dialog {

    Button previousButton,
            nextButton, reviewButton;
    TextView titleView, detailView;
    Context context;

    /**
     * 1-based; pages run from 1 to pageCount, and Next moves it one past the end just before
     * dismissing.
     */
    int currentPage = 1;
    int pageCount = 4;


    public TutorialDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.tut_layout);
        this.context = context;

        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

        previousButton = (Button) findViewById(R.id.btnTutPre);
        nextButton = (Button) findViewById(R.id.btnTutNext);
        titleView = (TextView) findViewById(R.id.txtTitleTut);
        detailView = (TextView) findViewById(R.id.txtDetailTut);
        reviewButton = (Button) findViewById(R.id.btnReview);


        updateReviewButtonVisibility();
        showPage("Tapper " + "1/" + pageCount, "Cover the numbers from 1-9 in Sequence within displayed time");


        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage--;
                // Going back to page 1 also hides Previous, since there is no earlier page; the
                // chain below then lands in its else branch, which leaves currentPage at 1.
                if (currentPage == 1) {
                    showPage("Tapper " + currentPage + "/" + pageCount, "Cover the numbers from 1-9 in Sequence within displayed time");
                    previousButton.setVisibility(View.INVISIBLE);
                }
                if (currentPage == 2) {
                    showPage("Tapper " + currentPage + "/" + pageCount, "If you miss, you can start again for the same level");
                } else if (currentPage == 3) {
                    showPage("Tapper " + currentPage + "/" + pageCount, "If you exit game accidentally, don't worry we got you covered next time you open the app. ");
                    // Coming back from the last page restores the Next label that page 4 changed
                    // to "Begin".
                    nextButton.setText("Next");
                } else if (currentPage == 4) {
                    showPage("Lets Begin !", "Last level is 2s, think you can reach there?");
                    nextButton.setText("Begin");
                } else {
                    currentPage = 1;
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage++;
                if (currentPage == 2) {
                    // Leaving page 1 re-shows Previous, which going back to page 1 hides.
                    previousButton.setVisibility(View.VISIBLE);
                    showPage("Tapper " + currentPage + "/" + pageCount, "If you miss, you can start again for the same level");
                } else if (currentPage == 3) {
                    showPage("Tapper " + currentPage + "/" + pageCount, "If you exit game accidentally, don't worry we got you covered next time you open the app.");
                } else if (currentPage == 4) {
                    showPage("Lets Begin !", "Last level is 2s, think you can reach there?");
                    nextButton.setText("Begin");
                } else {

                    // Reached when Next is pressed on page 4 and currentPage becomes 5, so "Begin"
                    // closes the tutorial.
                    TutorialDialog.this.dismiss();
                }
            }
        });

        //Open the app's store page so the user can leave a review
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketPage();
            }
        });
    }

    private void openMarketPage() {
        // The market: scheme needs an installed store app to handle it; without one, startActivity
        // throws and the catch below runs.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(goMarket);
        } catch (Exception ex) {
            // Any failure to start the store activity shows a snackbar anchored to
            // MainActivity.mainLayout, which must already be set when the dialog is shown.
            Snackbar.make(MainActivity.mainLayout, "Could not find Android Market.", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void showPage(String title, String detail) {
        titleView.setText(title);
        detailView.setText(detail);
    }

    private void updateReviewButtonVisibility() {
        SharedPreferences sp = context.getSharedPreferences("tprPref", Context.MODE_PRIVATE);
        // Any stored "last" value, even 0, shows the review button; only a missing key, read as
        // -1, hides it. INVISIBLE keeps the button's space in the layout either way.
        int lastLevel = sp.getInt("last", -1);
        if (lastLevel != -1)
            reviewButton.setVisibility(View.VISIBLE);
        else
            reviewButton.setVisibility(View.INVISIBLE);
    }
}
