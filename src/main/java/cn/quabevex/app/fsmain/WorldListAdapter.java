/*
 * Feeds a RecyclerView with one row per Status plus a single footer row at the end. Each status
 * row shows the avatar, the remark or screen name, the source app taken from an HTML anchor, a
 * relative post time, decorated text and an image grid. addData prepends refresh results after
 * trimming a long list, or appends load-more results. It changes mStatuses in place and calls no
 * notify method, so the caller must notify the RecyclerView afterwards.
 */
package cn.quabevex.app.fsmain;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.quabevex.app.R;
import cn.quabevex.app.entity.Status;
import cn.quabevex.app.entity.StatusList;
import cn.quabevex.app.entity.User;
import cn.quabevex.app.fsmain.fragment.QuabeVexFragment;
import cn.quabevex.app.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WorldListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds: the footer is always the last position, and every other position is a status.
     */
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_FOOTER = 1;

    /**
     * Millisecond thresholds: MINUTE is 60000, HOUR is 3600000 and HALF_DAY is 43200000.
     */
    private final static long MINUTE = 60 * 1000;
    private final static long HOUR = 60 * MINUTE;
    private final static long HALF_DAY= 12 * HOUR;

    /**
     * Taken from the StatusList given to the constructor; addData adds to and trims this list in
     * place.
     */
    private List<Status> mStatuses;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public WorldListAdapter(Context context, StatusList statusList) {
        this.mContext = context;
        this.mStatuses = statusList.getStatuses();
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ITEM:
                // Inflating with attachToRoot false gives the row layout params based on the
                // parent without adding it; RecyclerView attaches the row itself.
                FrameLayout convertView = (FrameLayout) mLayoutInflater.inflate(R.layout.world_item_base_view, parent, false);
                viewHolder = new ListItemViewHolder(convertView, mContext);
                break;
            case TYPE_FOOTER:
                FrameLayout footView = (FrameLayout) mLayoutInflater.inflate(R.layout.list_view_footer_view, parent, false);
                viewHolder = new FooterViewHolder(footView);
                break;
        }
        // Null only for a viewType other than the two that getItemViewType returns.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are left as inflated; only status rows are bound.
        if (holder instanceof ListItemViewHolder) {
            Status status = mStatuses.get(position);
            final ListItemViewHolder itemViewHolder = (ListItemViewHolder) holder;
            User postUser = status.getUser();
            itemViewHolder.avatar.setImageURI(Uri.parse(postUser.getAvatar_hd()));
            // A non-empty remark takes precedence over the screen name.
            if (postUser.getRemark().isEmpty()) {
                itemViewHolder.userName.setText(postUser.getScreen_name());
            } else {
                itemViewHolder.userName.setText(postUser.getRemark());
            }
            String sourceXML = status.getSource();
            if (sourceXML.isEmpty()) {
                itemViewHolder.postFromLeft.setVisibility(View.GONE);
                itemViewHolder.postFromRight.setVisibility(View.GONE);
            } else {
                // The source is an HTML fragment: the first anchor's href is kept as the tag of
                // postFromRight, and its text is shown.
                Document doc = Jsoup.parse(sourceXML);
                Element sourceLink = doc.select("a").first();
                String sourceHref = sourceLink.attr("href");
                itemViewHolder.postFromRight.setTag(sourceHref);
                String sourceText = sourceLink.text();
                itemViewHolder.postFromLeft.setVisibility(View.VISIBLE);
                itemViewHolder.postFromRight.setVisibility(View.VISIBLE);
                itemViewHolder.postFromRight.setText(sourceText);
            }
            String postTimeStr = status.getCreated_at();
            // Stays as the displayed value when the date fails to parse.
            String postTimeText = "刚刚";
            try {
                // Locale.ENGLISH lets weekday and month names parse whatever the device language
                // is. The pattern is weekday, month name, day, time, zone offset, year.
                SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
                Date date = sdf.parse(postTimeStr);
                long postTimeMillis = date.getTime();
                long interval = System.currentTimeMillis() - postTimeMillis;
                // Buckets, for example: an interval of 150000 ms gives 2分钟前, 5400000 ms gives
                // 1小时前, exactly 3600000 gives 60分钟前, and 43200000 or more gives an absolute date.
                // A post time in the future has a negative interval and shows 刚刚.
                if (interval <= MINUTE) {
                    postTimeText = "刚刚";
                }
                if (interval > MINUTE && interval <= HOUR) {
                    postTimeText = (int)(interval / MINUTE) + "分钟前";
                }
                if (interval > HOUR && interval < HALF_DAY) {
                    postTimeText = (int)(interval / HOUR) + "小时前";
                }
                if (interval >= HALF_DAY) {
                    // Older posts show the absolute date and time, formatted with the device's
                    // default locale.
                    SimpleDateFormat ssf = new SimpleDateFormat("yy-MM-dd HH:mm");
                    postTimeText = ssf.format(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemViewHolder.postTime.setText(postTimeText);
            String weiboContent = status.getText();
            itemViewHolder.contentWeiboText.setText(
                    StringUtils.decorateWeiboContent(weiboContent, mContext, itemViewHolder.contentWeiboText));
            ArrayList<String> pic_urls_origin = status.getPic_urls();
            int picCount = pic_urls_origin.size();
            if (picCount != 0) {
                String[] pic_urls = new String[picCount];
                for (int i = 0; i < picCount; i++) {
                    String urlString = pic_urls_origin.get(i);
                    // Drops the first 18 and the last 2 characters of each entry; for example, a
                    // 50-character string keeps characters 18 to 47.
                    urlString = urlString.substring(18, urlString.length() - 2);
                    pic_urls[i] = urlString;
                }
                itemViewHolder.contentWeiboImage.setImageUrls(pic_urls);
                itemViewHolder.contentWeiboImage.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.contentWeiboImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position holds the footer, so an empty list still shows the footer.
        return mStatuses.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 statuses, getItemCount is 21 and position 20 is the footer.
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * direction=0 下拉刷新，新数据插入到头部
     * direction=1 上拉加载，新数据追加到尾部
     */
    public void addData(StatusList statusList, int direction) {
        List<Status> newList = statusList.getStatuses();
        switch (direction) {
            case QuabeVexFragment.LOAD_TYPE_REFRESH:
                // When a refresh starts with 60 or more items, only the first 40 are kept (75
                // become 40), and then the new statuses go in front. Load-more appends with no
                // limit.
                int listCount = mStatuses.size();
                if (listCount >= 60) {
                    mStatuses.subList(40, listCount).clear();
                }
                mStatuses.addAll(0, newList);
                break;
            case QuabeVexFragment.LOAD_TYPE_MORE:
                mStatuses.addAll(newList);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it affect the
     * adapter.
     */
    public List<Status> getDataSet(){
        return mStatuses;
    }

    /**
     * Holds the footer view only; onBindViewHolder binds nothing to it.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        FooterViewHolder(FrameLayout footView) {
            super(footView);
        }
    }
}
