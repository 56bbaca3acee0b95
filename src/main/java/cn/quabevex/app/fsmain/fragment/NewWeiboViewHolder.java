/*
 * Caches the header container, the name, time and source text views, the content view and the
 * image group of a recent-post card. Each is found once per holder rather than on every bind. The
 * casts must match the layout's view types or construction fails.
 */
package cn.quabevex.app.fsmain.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quabevex.app.R;
import cn.quabevex.app.widget.QuabeVexImageGroup;

class NewWeiboViewHolder extends RecyclerView.ViewHolder {
    LinearLayout headerContainer;
    TextView userName;
    TextView postTime;
    TextView source;
    TextView content;
    /**
     * The adapter gives this group stripped picture URLs and toggles its visibility.
     */
    QuabeVexImageGroup imageGroup;
    public NewWeiboViewHolder(View itemView) {
        super(itemView);
        headerContainer = (LinearLayout) itemView.findViewById(R.id.most_recent_weibo_header_container);
        userName = (TextView) itemView.findViewById(R.id.most_recent_weibo_user_name);
        postTime = (TextView) itemView.findViewById(R.id.most_recent_weibo_post_time);
        source = (TextView) itemView.findViewById(R.id.most_recent_weibo_source);
        content = (TextView) itemView.findViewById(R.id.most_recent_weibo_content);
        imageGroup = (QuabeVexImageGroup) itemView.findViewById(R.id.most_recent_weibo_image);
    }
}
