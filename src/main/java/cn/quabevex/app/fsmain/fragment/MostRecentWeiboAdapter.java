/*
 * Turns each status in a StatusList into a card showing the author, a relative or absolute post
 * time, the client source, the decorated text and any pictures. Binding reads the status at the
 * position, parses its creation time, extracts the first link from the source HTML, and picks
 * header colours from the author's gender. It then hands picture URLs to the image group. Every
 * branch sets visibility or colour explicitly, because holders are recycled and would otherwise
 * keep the previous card's state.
 */
package cn.quabevex.app.fsmain.fragment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quabevex.app.R;
import cn.quabevex.app.entity.Status;
import cn.quabevex.app.entity.StatusList;
import cn.quabevex.app.entity.User;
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

public class MostRecentWeiboAdapter extends RecyclerView.Adapter<NewWeiboViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Status> mStatuses;

    /**
     * Durations in milliseconds, compared against the age of a post: a minute is 60,000, an hour
     * 3,600,000 and half a day 43,200,000.
     */
    private static final long MINUTE = 1000 * 60;
    private static final long HOUR = 1000 * 60 * 60;
    private static final long HALF_DAY = 1000 * 60 * 60 * 12;

    public MostRecentWeiboAdapter(Context context, StatusList statusList) {
        mContext = context;
        mStatuses = statusList.getStatuses();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public NewWeiboViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView layout = (CardView) mInflater.inflate(R.layout.explore_most_recent_weibo_item, parent, false);
        return new NewWeiboViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(NewWeiboViewHolder holder, int position) {
        Status status = mStatuses.get(position);
        User user = status.getUser();
        String userName = user.getScreen_name();
        holder.userName.setText(userName);
        String postTimeFormat = status.getCreated_at();
        // This default stays if parsing throws, so an unreadable timestamp shows as "刚刚发布".
        String postTimeText = "刚刚";
        try {
            // The pattern reads timestamps shaped like "Tue May 31 17:46:55 +0800 2011". An
            // English locale is needed so day and month names parse whatever the device language
            // is.
            SimpleDateFormat dateForParse = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            Date date = dateForParse.parse(postTimeFormat);
            long postTimeMillis = date.getTime();
            // A timestamp in the future gives a negative interval, which falls into the first
            // branch.
            long interval = System.currentTimeMillis() - postTimeMillis;
            if (interval <= MINUTE) {
                postTimeText = "刚刚";
            }
            if (interval > MINUTE && interval <= HOUR) {
                // Minutes are truncated: 150,000 ms gives 2分钟前. Exactly one hour gives 60分钟前,
                // because HOUR is included here.
                postTimeText = (int) (interval / MINUTE) + "分钟前";
            }
            // Truncated hours: 3.5 hours is 12,600,000 ms, which gives 3小时前.
            if (interval > HOUR && interval < HALF_DAY) {
                postTimeText = (int) (interval / HOUR) + "小时前";
            }
            if (interval >= HALF_DAY) {
                // From twelve hours on, the date is shown in absolute form, formatted with the
                // device's default locale.
                SimpleDateFormat dateForView = new SimpleDateFormat("yy-MM-dd HH:mm");
                postTimeText = dateForView.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.postTime.setText(postTimeText + "发布");
        String sourceXML = status.getSource();
        // The source field holds HTML. Only the text of its first anchor is shown, and an empty
        // source hides the view.
        if (sourceXML.isEmpty()) {
            holder.source.setVisibility(View.GONE);
        } else {
            Document doc = Jsoup.parse(sourceXML);
            Element sourceLink = doc.select("a").first();
            holder.source.setText(sourceLink.text());
            holder.source.setVisibility(View.VISIBLE);
        }
        // Each gender branch sets the header background and all three header text colours, so no
        // colour carries over from a recycled card.
        if (user.getGender().equals("f")) {
            holder.headerContainer.setBackgroundColor(mContext.getResources().getColor(R.color.female_background));
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.secondary_text_color));
            holder.postTime.setTextColor(mContext.getResources().getColor(R.color.secondary_text_color));
            holder.source.setTextColor(mContext.getResources().getColor(R.color.secondary_text_color));
        } else if (user.getGender().equals("m")) {
            holder.headerContainer.setBackgroundColor(mContext.getResources().getColor(R.color.male_background));
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.weibo_item_background));
            holder.postTime.setTextColor(mContext.getResources().getColor(R.color.weibo_item_background));
            holder.source.setTextColor(mContext.getResources().getColor(R.color.weibo_item_background));
        } else {
            // Unknown gender: the card's own colours, so a recycled holder keeps none of the last.
            holder.headerContainer.setBackgroundColor(mContext.getResources().getColor(R.color.weibo_item_background));
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.secondary_text_color));
            holder.postTime.setTextColor(mContext.getResources().getColor(R.color.secondary_text_color));
            holder.source.setTextColor(mContext.getResources().getColor(R.color.secondary_text_color));
        }
        String content = status.getText();
        // The text view is passed along with the content, so the decoration can be built for that
        // specific view.
        holder.content.setText(StringUtils.decorateWeiboContent(content, mContext, holder.content));
        ArrayList<String> pic_urls_origin = status.getPic_urls();
        int picCount = pic_urls_origin.size();
        if (picCount != 0) {
            String[] pic_urls = new String[picCount];
            for(int i = 0; i < picCount; i++){
                String urlString = pic_urls_origin.get(i);
                // Each entry keeps only the characters from index 18 up to, but not including, the
                // last two. An entry of length 40 keeps indices 18 to 37, which is 20 characters.
                urlString = urlString.substring(18, urlString.length() - 2);
                pic_urls[i] = urlString;
            }
            holder.imageGroup.setImageUrls(pic_urls);
            holder.imageGroup.setVisibility(View.VISIBLE);
        } else {
            // With no pictures the group is hidden, so a recycled card shows none of its previous
            // images.
            holder.imageGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mStatuses.size();
    }
}
