/*
 * Shows rows of Data in one of six layouts chosen by the layout_position given to the constructor,
 * and supplies fast-scroll section labels. getItemViewType turns layout_position into the view
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. In modes
 * 1, 4, 5 and 6 it reads embedded album art through one shared MediaMetadataRetriever and loads it
 * with Glide at a size set per mode. In mode 6, while SongData's selection flag is set, tapping a
 * row toggles it in two parallel selection lists and repaints its background. Modes 5 and 6 also
 * hand the adapter's song_list to SongData on every bind.
 */
package com.my.project.simplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SectionedAdapter so the fast-scroll bubble can ask getSectionName for a label at each
 * position.
 */
public class AdapterActivity extends RecyclerView.Adapter<AdapterActivity.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    private Context context;

    /**
     * Selection keys formed as id+title+artist with no separator; membership decides the row
     * colour in selectedColor and the toggle direction in selectedItems.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    /**
     * The constructor stores the caller's list without copying it, so rows added to that list
     * later show once the adapter is notified.
     */
    private List<Data> items = new ArrayList<>();
    /* 1:music_list/2:play_list/3:artist/4:album/5,6:my_list */
    private int layout_position = 0;
    /**
     * One retriever serves every bind; each bind resets its data source, so album_art only ever
     * reflects the row bound most recently.
     */
    private MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

    /**
     * Kept in step with arrayList; each entry is id, title, artist and pathId joined by "/@/", and
     * this list object is what SongData receives.
     */
    private ArrayList<String> song_list = new ArrayList<>();

    /**
     * Last holder and position passed to onBindViewHolder, read later by setItems.
     */
    private ViewHolder holder;
    private int position;

    byte album_art[];

    /**
     * Looks up every view any layout might use; each mode's bind code touches only some of these
     * fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout my_list_item;
        TextView list_name, list_count, list_singer, list_song;
        ImageView list_image;
        ImageView favorite;
        public ViewHolder(View itemView){
            super(itemView);
            my_list_item = itemView.findViewById(R.id.my_list_item);
            list_name = itemView.findViewById(R.id.list_name);
            list_count = itemView.findViewById(R.id.list_count);
            list_singer = itemView.findViewById(R.id.list_singer);
            list_song= itemView.findViewById(R.id.list_song);
            list_image = itemView.findViewById(R.id.list_image);
            favorite = itemView.findViewById(R.id.favorite);
        }
    }

    public AdapterActivity(Context context, List<Data> items, int layout_position) {
        Log.e("test","");
        this.context = context;
        this.items = items;
        this.layout_position = layout_position;
    }

    @Override
    public int getItemViewType(int position){
        // For layout_position 1 to 6 every row gets that same type whatever its position; any
        // other value returns the row's position unchanged as the type.
        switch (layout_position){
            case 1 : position = 1;
                break;
            case 2 : position = 2;
                break;
            case 3 : position = 3;
                break;
            case 4 : position = 4;
                break;
            case 5 : position = 5;
                break;
            case 6 : position = 6;
                break;
        }
        return position;
    }

    @Override
    public String getSectionName(int position) {
       return getInitialData(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Types 5 and 6 share the my_list_item layout and differ only in binding; a type outside 1
        // to 6 leaves view null when the ViewHolder is built.
        switch (viewType) {
            case 1 : view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_tab, parent, false);
                break;
            case 2 : view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list_tab, parent, false);
                break;
            case 3 : view = LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_tab, parent, false);
                break;
            case 4 : view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_tab, parent, false);
                break;
            case 5 : view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_list_item, parent, false);
                break;
            case 6 : view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_list_item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Saved so setItems, called from inside a later bind, can repaint this holder.
        this.holder = holder;
        this.position = position;

        switch (layout_position) {
            case 1 :
                try {
                    // An unreadable path is caught and album_art set to null, so art from an
                    // earlier row is never shown for a failed one.
                    metaRetriver.setDataSource(items.get(position).getPathId());
                    album_art = metaRetriver.getEmbeddedPicture();
                } catch (Exception e) {
                    album_art = null;
                    e.printStackTrace();
                }
                // Music list rows request 150x150 art; the album grid uses 300 and the my-list
                // modes 200.
                Glide.with(context.getApplicationContext()).load(album_art).override(150,150).into(holder.list_image);

                holder.list_singer.setText(items.get(position).getArtist());
                holder.list_song.setText(items.get(position).getTitle());

                break;
            case 2 :
                String listName = items.get(position).getListName();
                // Row 0 of the play list alone shows the favorite icon; a null list name leaves
                // the recycled views untouched.
                if(listName != null){
                    holder.list_name.setText(items.get(position).getListName());
                    if(position==0){
                        holder.favorite.setVisibility(View.VISIBLE);
                    }else {
                        holder.favorite.setVisibility(View.GONE);
                    }
                }
                break;
            case 3 : holder.list_singer.setText(items.get(position).getArtist());
                break;
            case 4 :
                try {
                    metaRetriver.setDataSource(items.get(position).getPathId());
                    album_art = metaRetriver.getEmbeddedPicture();
                } catch (Exception e) {
                    album_art = null;
                    e.printStackTrace();
                }
                Glide.with(context.getApplicationContext()).load(album_art).override(300,300).into(holder.list_image);

                holder.list_song.setText(items.get(position).getAlbum());
                holder.list_singer.setText(items.get(position).getArtist());
                break;
            case 5 :

                try {
                    metaRetriver.setDataSource(items.get(position).getPathId());
                    album_art = metaRetriver.getEmbeddedPicture();
                } catch (Exception e) {
                    album_art = null;
                    e.printStackTrace();
                }
                Glide.with(context.getApplicationContext()).load(album_art).override(200,200).into(holder.list_image);

                holder.list_singer.setText(items.get(position).getArtist());
                holder.list_song.setText(items.get(position).getTitle());

                // Publishes this adapter's song_list object, so SongData sees later toggles
                // without another call.
                SongData.getInstance().setAddSongList(song_list);
                break;
            case 6 :

                try {
                    metaRetriver.setDataSource(items.get(position).getPathId());
                    album_art = metaRetriver.getEmbeddedPicture();
                } catch (Exception e) {
                    album_art = null;
                    e.printStackTrace();
                }
                Glide.with(context.getApplicationContext()).load(album_art).override(200,200).into(holder.list_image);

                // Final copies are captured by the click listener below, which runs after this
                // bind has returned.
                final String id = items.get(position).getID();
                final String artist = items.get(position).getArtist();
                final String title = items.get(position).getTitle();
                final String pathId  = items.get(position).getPathId();

                holder.list_singer.setText(artist);
                holder.list_song.setText(title);

                // In selection mode a pending getPre flag is cleared before setItems runs, so only
                // one bind consumes it; otherwise the row is simply painted from its selection
                // state.
                if(SongData.getInstance().getSelectedCheck()){

                    if(SongData.getInstance().getPre()){
                        SongData.getInstance().setPre(false);
                        setItems();
                    }else {
                        selectedColor(holder, id, title, artist);
                    }

                }

                // Each tap toggles the row's selection and repaints the holder captured at bind
                // time, but only while SongData's selection flag is set.
                holder.my_list_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(SongData.getInstance().getSelectedCheck()) {
                            selectedItems(id, title, artist, pathId);
                            selectedColor(holder, id, title, artist);
                        }

                    }
                });
                SongData.getInstance().setAddSongList(song_list);
                break;
        }
    }

    /**
     * Toggles the row at SongData's stored position, then repaints the last bound holder from its
     * own row's selection.
     */
    public void setItems(){
        // For example, a stored position of 3 with position 7 bound last toggles row 3 but
        // repaints row 7's holder, using row 7's own selection.
        int no = SongData.getInstance().getPosition();
        String id = items.get(no).getID();
        String artist = items.get(no).getArtist();
        String title = items.get(no).getTitle();

        selectedItems(id, title, artist, items.get(no).getPathId());
        selectedColor(holder, items.get(position).getID(), items.get(position).getTitle(), items.get(position).getArtist());
    }

    /**
     * Leaves the background unchanged when selection mode is off, so a recycled row keeps whatever
     * colour it had.
     */
    public void selectedColor(ViewHolder holder, String id, String title, String artist){

        if (SongData.getInstance().getSelectedCheck()) {
            if (arrayList.contains(id + title + artist)) {
                holder.my_list_item.setBackgroundResource(R.color.seekbar_progress);
            } else {
                holder.my_list_item.setBackgroundColor(Color.BLACK);
            }
        }

    }

    /**
     * A key already present is removed from both lists and a new one is added to both, so the two
     * lists stay the same length.
     */
    public void selectedItems(String id, String title, String artist, String pathId){
        if (arrayList != null) {
            if (!arrayList.contains(id + title + artist)) {
                arrayList.add(id + title + artist);
                song_list.add(id+"/@/"+title+"/@/"+artist+"/@/"+pathId);
            } else {
                arrayList.remove(id + title + artist);
                song_list.remove(id+"/@/"+title+"/@/"+artist+"/@/"+pathId);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }


    /**
     * Fast-scroll label for a row: the initial consonant for a Hangul syllable title, otherwise
     * the title's first character; a null or empty title gives "".
     */
    public String getInitialData(int position){

        char[] charData;
        // Indexed by the initial-consonant number 0 to 18 from Unicode Hangul syllable
        // composition.
        int[] initial = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
                0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148,
                0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };


        String dataCheck = items.get(position).getTitle();
        String startTitle = "";

        if (dataCheck != null && dataCheck.length() != 0) {
            charData = dataCheck.toCharArray();
            Character startChar = charData[0];

            // Only the precomposed syllable block 0xAC00 to 0xD7A3 is decomposed; any other first
            // character is used as is.
            if (0xAC00 <= startChar && startChar <= 0xD7A3) {
                // Hangul syllable: section by its initial consonant
                int nStrVal = startChar - 0xAC00;
                // These two steps are integer division by 28 and then by 21, that is by 588; for
                // example 0xB098 gives 1176, then 42, then 2, selecting initial[2]=0x3134. The
                // largest offset, 11171, gives 18, the last index.
                nStrVal = (nStrVal - nStrVal % 28) / 28;
                nStrVal = (nStrVal - nStrVal % 21) / 21;

                startTitle = String.valueOf( (char) initial[nStrVal] );

            } else {
                // Non-Hangul titles use their first character unchanged, so case and punctuation
                // produce separate sections.
                startTitle = String.valueOf(items.get(position).getTitle().charAt(0));
            }
        }

        return startTitle;
    }
}
