/*
 * ListView adapter for the status feed shown in MainActivity. getView reuses row views through a
 * ViewHolder kept in each row's tag, and bindData fills one row: name, avatar, source label,
 * relative post time, decorated text and picture grid. addData merges a newly loaded page at the
 * head on refresh or at the tail on load-more. getDataSet returns the same list the adapter reads
 * from.
 */
package cn.quabevex.app.fsmain;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.quabevex.app.R;
import cn.quabevex.app.entity.Status;
import cn.quabevex.app.entity.StatusList;
import cn.quabevex.app.entity.User;
import cn.quabevex.app.fsmain.fragment.QuabeVexFragment;
import cn.quabevex.app.utils.StringUtils;
import cn.quabevex.app.utils.Util;
import cn.quabevex.app.widget.QuabeVexImageGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class QuabeVexListAdapter extends BaseAdapter {
    private static final String TAG = "QuabeVexListAdapter";

    /**
     * Durations in milliseconds: minute 60,000, hour 3,600,000, half day 43,200,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long HALF_DAY = 12 * HOUR;

    private MainActivity mContext;

    private List<Status> mStatuses;

    public QuabeVexListAdapter(Context context, StatusList dataList) {
        // The cast throws ClassCastException unless the host is a MainActivity.
        mContext = (MainActivity) context;
        mStatuses = dataList.getStatuses();
    }

    @Override
    public int getCount() {
        return mStatuses.size();
    }

    @Override
    public Object getItem(int position) {
        return mStatuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a refresh inserts rows at the head.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no view is offered for reuse; its holder is stored as the
        // tag and read back on reuse.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_view_base_firends_say, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindData(holder, position);
        return convertView;
    }

    /**
     * 按加载类型添加数据集：0 为刷新，插入到头部；1 为加载更多，追加到末尾
     * @param statusList 新数据
     * @param loadType 加载类型
     */
    public void addData(StatusList statusList, int loadType) {
        List<Status> newList = statusList.getStatuses();
        switch (loadType) {
            case QuabeVexFragment.LOAD_TYPE_REFRESH:
                // A refresh trims first: 60 or more rows are cut down to the first 40. For
                // example, 75 rows become 40, and 20 new ones make 60. addData does not call
                // notifyDataSetChanged itself.
                int listCount = mStatuses.size();
                if (listCount >= 60) {
                    mStatuses.subList(40, listCount).clear();
                }
                mStatuses.addAll(0, newList);
                break;
            case QuabeVexFragment.LOAD_TYPE_MORE:
                mStatuses.addAll(newList);
                break;
            // Any other load type leaves the list unchanged.
            default:
                break;
        }
    }

    private void bindData(ViewHolder holder, int position) {
        Status status = mStatuses.get(position);
        User user = status.getUser();

        // set user id/remark
        if (user.getRemark().isEmpty()) {
            holder.userName.setText(user.getScreen_name());
        } else {
            holder.userName.setText(user.getRemark());
        }
        Uri avatarUri = Uri.parse(user.getAvatar_hd());
        holder.avatar.setImageURI(avatarUri);

        String sourceXML = status.getSource();
        // Both labels are hidden when there is no source and shown again otherwise, so recycled
        // rows never keep the previous row's state.
        if (sourceXML.isEmpty()) {
            holder.postFromLeft.setVisibility(View.GONE);
            holder.postFromRight.setVisibility(View.GONE);
        } else {
            Document doc = Jsoup.parse(sourceXML);
            // Only the first anchor counts; its href goes into the tag that the click handler
            // reads, and its text becomes the label.
            Element sourceLink = doc.select("a").first();
            String sourceHref = sourceLink.attr("href");
            holder.postFromRight.setTag(sourceHref);
            String sourceText = sourceLink.text();
            holder.postFromLeft.setVisibility(View.VISIBLE);
            holder.postFromRight.setVisibility(View.VISIBLE);
            holder.postFromRight.setText(sourceText);
        }

        String postTimeStr = status.getCreated_at();
        // This default stays when parsing fails.
        String postTimeText = "刚刚";
        try {
            // Locale.ENGLISH lets English day and month names parse on any device, e.g. "Tue May
            // 31 17:46:55 +0800 2011".
            Date date = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).parse(postTimeStr);
            long postTimeMillis = date.getTime();
            long interval = System.currentTimeMillis() - postTimeMillis;
            // Example: an interval of 150,000 ms gives "2分钟前" and 7,200,000 gives "2小时前". Exactly
            // one hour still takes the minute branch as "60分钟前", and a negative interval from
            // clock skew counts as just now.
            if (interval <= MINUTE) {
                postTimeText = "刚刚";
            }
            if (interval > MINUTE && interval <= HOUR) {
                postTimeText = (int) (interval / MINUTE) + "分钟前";
            }
            if (interval > HOUR && interval < HALF_DAY) {
                postTimeText = (int) (interval / HOUR) + "小时前";
            }
            if (interval >= HALF_DAY) {
                // With no locale given, the absolute date uses the device's default locale and
                // time zone.
                postTimeText = new SimpleDateFormat("yy-MM-dd HH:mm").format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.postTime.setText(postTimeText);

        String weiboContent = status.getText();
        holder.contentWeiboText.setText(StringUtils.decorateWeiboContent(weiboContent, mContext,
                holder.contentWeiboText));

        ArrayList<String> pic_urls_origin = status.getPic_urls();
        int picCount = pic_urls_origin.size();
        if (picCount != 0) {
            String pic_urls[] = new String[picCount];
            for (int i = 0; i < picCount; i++) {
                String urlString = pic_urls_origin.get(i);
                // Drops the first 18 and the last 2 characters of each entry; e.g. a 50-character
                // entry keeps characters 18 to 47. An entry shorter than 20 characters throws.
                urlString = urlString.substring(18, urlString.length() - 2);
                pic_urls[i] = urlString;
            }
            holder.contentWeiboImage.setImageUrls(pic_urls);
            holder.contentWeiboImage.setVisibility(View.VISIBLE);
        } else {
            // Hiding the grid when there are no pictures stops a recycled row from showing the
            // previous row's images.
            holder.contentWeiboImage.setVisibility(View.GONE);
        }
    }

    public List<Status> getDataSet() {
        return mStatuses;
    }

    /**
     * Row-view holder. The row itself, the name, the avatar and the source label all route their
     * clicks to onClick here.
     */
    private class ViewHolder implements View.OnClickListener {
        TextView userName;
        SimpleDraweeView avatar;
        TextView postTime;
        TextView postFromLeft;
        TextView postFromRight;
        TextView contentWeiboText;
        QuabeVexImageGroup contentWeiboImage;
        TextView forwardWeiboText;
        QuabeVexImageGroup forwardWeiboImage;

        public ViewHolder(View convertView) {
            convertView.setOnClickListener(this);

            userName = (TextView) convertView.findViewById(R.id.user_screen_name);
            userName.setOnClickListener(this);

            avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_user_avatar);
            avatar.setOnClickListener(this);

            postTime = (TextView) convertView.findViewById(R.id.post_time);
            postFromLeft = (TextView) convertView.findViewById(R.id.post_from_left);
            postFromRight = (TextView) convertView.findViewById(R.id.post_from_right);
            postFromRight.setOnClickListener(this);

            contentWeiboText = (TextView) convertView.findViewById(R.id.content_weibo_text);
            contentWeiboImage = (QuabeVexImageGroup) convertView.findViewById(R.id.content_weibo_image);

            forwardWeiboText = (TextView) convertView.findViewById(R.id.forward_weibo_text);
            forwardWeiboImage = (QuabeVexImageGroup) convertView.findViewById(R.id.forward_weibo_image);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.weibo_content_view:
                    Util.showToast(mContext, "打开微博详情", Toast.LENGTH_SHORT);
                    break;
                case R.id.iv_user_avatar:
                    Util.showToast(mContext, "user avatar", Toast.LENGTH_SHORT);
                    break;
                case R.id.user_screen_name:
                    Util.showToast(mContext, "user name", Toast.LENGTH_SHORT);
                    break;
                case R.id.post_from_right:
                    // The href is the tag that bindData set on this label.
                    String sourceHref = (String) view.getTag();
                    Util.showToast(mContext, sourceHref, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }
}
