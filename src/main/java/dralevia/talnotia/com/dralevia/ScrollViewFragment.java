/*
 * Provides one pager page: a scroll view showing a single image picked by page position and stored
 * language, plus a banner ad. newInstance stores the position in the arguments, and onCreate and
 * onCreateView both read it back. Scroll changes from the NotifyingScrollView go to the inherited
 * mScrollTabHolder, tagged with this page's position, and adjustScroll lets that holder set this
 * page's offset in return.
 */
package dralevia.talnotia.com.dralevia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import talnotia.com.kode4ulib.KUtils;

public class ScrollViewFragment extends ScrollTabHolderFragment implements NotifyingScrollView.OnScrollChangedListener {

	private static final String ARG_POSITION = "position";

	private int mPosition;
	private NotifyingScrollView mScrollView;
	private CardView cardView;
	TextView title;
	ImageView titleImage;
	TextView titleShortDescription;
	TextView titleDescription;
	WebView web;
	TextView textContact;
	LinearLayout layout1;
	LinearLayout layout2;
	TextView textEmail;
	TextView textSendEmail;

	/**
	 * Position travels in the arguments Bundle so it survives the fragment being recreated by the
	 * system.
	 */
	public static Fragment newInstance(int position) {
		ScrollViewFragment f = new ScrollViewFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPosition = getArguments().getInt(ARG_POSITION);
	}


	/**
	 * Images used when the stored language is not "en", indexed by page position from 0 to 8.
	 */
	static int[] page = {R.drawable.part1,
			R.drawable.part2,
			R.drawable.part3,
			R.drawable.part4,
			R.drawable.part5,
			R.drawable.part6,
			R.drawable.part7,
			R.drawable.part8,
			R.drawable.part9};

	/**
	 * English images, indexed from 0 to 5, so English pages need a position below 6.
	 */
	static int[] page_en = {R.drawable.algebra,R.drawable.calculus_derivatives_limits,
			R.drawable.calculus_integrals,R.drawable.geometry_shapes_solids,R.drawable.trigonometry_definition,
			R.drawable.trigonometry_laws_and_identities
	};

	boolean isEn = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scrollview, null);



		String lang = KUtils.getString(getActivity().getApplicationContext(),"lang");
		// Any value other than exactly "en" selects the Khmer image set.
		isEn = lang.contentEquals("en");

		System.out.println("scrollview fragment "+isEn+"\t lang is "+lang);

		mScrollView = (NotifyingScrollView) view.findViewById(R.id.scrollview);
		mScrollView.setOnScrollChangedListener(this);

		title = (TextView) view.findViewById(R.id.title);

		cardView = (CardView) view.findViewById(R.id.cardView);
		cardView.setPadding(30,30,30,30);


		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

		int position = getArguments().getInt(ARG_POSITION);

		// The position must be a valid index into whichever array is chosen here.
		imageView.setImageResource((isEn)?page_en[position]:page[position]);

		AdView adView = (AdView) view.findViewById(R.id.adView);
		// The request registers one test device id, so that device receives test ads.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.build();
		adView.loadAd(adRequest);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


	}


	@Override
	public void adjustScroll(int scrollHeight, int headerHeight) {
		// Places the content so the header region stays aligned. For example, a header height of
		// 300 and a scroll height of 120 set scrollY to 180.
		mScrollView.setScrollY(headerHeight - scrollHeight);
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		// No holder may be attached yet, so events are dropped until one is set. The page position
		// lets the holder tell which tab moved.
		if (mScrollTabHolder != null) {
			mScrollTabHolder.onScroll(who, l, t, oldl, oldt, mPosition);
		}
	}
}
