/*
 * Shows the about text and image, first from values held in UserProfile, or from bundled resources
 * when no image url is stored. It then replaces them when the about request succeeds. Failed
 * requests leave whatever was drawn first.
 */
package com.talvonor.market.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.AboutBean;
import com.talvonor.market.cache.CrmImageCache;
import com.talvonor.market.http.HttpListener;
import com.talvonor.market.http.UserConnection;
import com.talvonor.market.store.UserProfile;
import com.talvonor.market.ui.CustomerService;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于<br>
 */
public class AboutFragment extends Fragment implements HttpListener {
	
	private TextView aboutContent;
	private ImageView aboutImage;
	private AppContext appContext ;
	private CustomerService customerService = new CustomerService();
	
	public AboutFragment(){
		appContext = AppContext.getAppContext(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "AboutUs");
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		aboutContent = (TextView) view.findViewById(R.id.about);
		aboutImage = (ImageView) view.findViewById(R.id.about_image);
	
		// The request is sent before the stored values are drawn; its result comes back through
		// onSuccess, which replaces the text and image.
		UserConnection.about(this.getActivity(), this);
		
		// The stored image url alone picks the branch: when it is present, both text and image
		// come from the profile, otherwise both come from bundled resources, even if text is
		// stored.
		if (UserProfile.getAboutImgUrl() != null) {
			aboutContent.setText(UserProfile.getAbout());
			CrmImageCache.readCache(appContext, aboutImage,
					UserProfile.getAboutImgUrl(), null);

		} else {
			aboutContent.setText(getString(R.string.about_content));	
			aboutImage.setImageResource(R.drawable.aboutus);
		}
		
		return view;
	}

	@Override
	public void onBegin(int type) {
	}

	@Override
	public void onSuccess(int type, Object object) {
		AboutBean aboutBean = (AboutBean) object;
		// The text is read from UserProfile rather than from the bean, so it shows whatever the
		// profile holds when this runs; only the image url comes from the bean.
		aboutContent.setText(UserProfile.getAbout());
		CrmImageCache.readCache(appContext, aboutImage,
				aboutBean.getAboutIconUrl(), null);

	}

	@Override
	public void onFinish(int type) {
	}

	@Override
	public void onFailure(int type, Object erorCode) {
	}
	
}
