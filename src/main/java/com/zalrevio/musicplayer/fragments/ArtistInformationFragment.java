/*
 * Shows an artist's summary and tags, taken from the fragment arguments. A "more" card swaps in
 * the full content when tapped and then hides itself. Both texts pass through
 * StringHelper.removeHrefTag before display.
 */
package com.zalrevio.musicplayer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.zalrevio.musicplayer.MainActivity;
import com.zalrevio.musicplayer.R;
import com.zalrevio.musicplayer.others.helpers.StringHelper;

public class ArtistInformationFragment extends Fragment
{
    View view;
    TextView artistInfoText,artistTagsText;
    CardView moreView;
    String summary,content,tags;
    MainActivity activity;
    Context context;

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String INTENT_SUMMARY = "summary";
    private static final String INTENT_CONTENT = "content";
    private static final String INTENT_TAGS = "tags";

    @Override
    public void onAttach(Context c)
    {
        super.onAttach(c);
        context=c;
        // The host must be MainActivity, or this cast throws.
        activity=(MainActivity)c;
    }

    public static ArtistInformationFragment newInstance(String summary,String content,String tags)
    {
        Bundle args=new Bundle();
        args.putString(INTENT_SUMMARY,summary);
        args.putString(INTENT_CONTENT,content);
        args.putString(INTENT_TAGS,tags);
        ArtistInformationFragment artistInformationFragment =new ArtistInformationFragment();
        artistInformationFragment.setArguments(args);
        return artistInformationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view=inflater.inflate(R.layout.fragment_artist_information,container,false);

        // A missing key yields null, which is passed on to removeHrefTag or setText unchanged.
        summary = getArguments().getString(INTENT_SUMMARY, null);
        content = getArguments().getString(INTENT_CONTENT, null);
        tags = getArguments().getString(INTENT_TAGS, null);

        artistInfoText=view.findViewById(R.id.artistinfo_text);
        artistTagsText=view.findViewById(R.id.artisttags_text);
        moreView=view.findViewById(R.id.moreinfo_cardview);

        // One tap replaces the summary with the full content and hides the card, so it cannot be
        // tapped again.
        moreView.setOnClickListener(v-> {
            artistInfoText.setText(StringHelper.removeHrefTag(content));
            moreView.setVisibility(View.GONE);
        });

        artistInfoText.setText(StringHelper.removeHrefTag(summary));
        // Made visible on every view creation, so a recreated view starts from the short summary
        // again.
        moreView.setVisibility(View.VISIBLE);
        artistTagsText.setText(tags);

        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dropped on destroy so the fragment does not keep the activity after teardown.
        activity=null;
        context=null;
    }
}
