/*
 * Shows an eleven-page guide in a ViewPager, with a row of eleven indicator images and a title
 * image that follow the current page. initResources wires the back button, the pager and its
 * adapter, and the indicators. Both the page-change listener and the buttons on page zero call
 * setNaviImage. The adapter inflates page zero as a menu and pages one to ten as single images,
 * which decodeGuideImage loads and resizeGuideImage sizes through the shared newHeight field.
 * Leaving sends a broadcast before finishing, and onDestroy recycles the views of the pager and
 * the window.
 */
package com.priralio.smart002v.memberservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartatro.android.RecycleUtils;
import com.priralio.smart002v.Constant;
import com.priralio.smart002v.R;

import java.lang.ref.SoftReference;

public class MemberService extends Activity{

    private ViewPager guidePager;
    private Button backBtn;
    /**
     * One indicator per page, filled in initResources; setNaviImage indexes it by page position,
     * so its length must cover every page.
     */
    private ImageView[] naviImage;
    private ImageView guide_title_Image;
    /**
     * Height in pixels for the next guide image, written by decodeGuideImage or getNewHeight and
     * read right after by resizeGuideImage, so it only holds the value of the last decode.
     */
    private int newHeight = 0;
    /**
     * Number of pages the adapter reports and the size of naviImage.
     */
    public static final int PAGECOUNTER = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mymenu_service_hd);

        // Must run after setContentView, since every lookup in initResources searches the inflated
        // layout.
        initResources();
    }

    public void initResources(){
        this.guide_title_Image = (ImageView) this.findViewById(R.id.guide_title_Image);
        this.backBtn = (Button)this.findViewById(R.id.guide_back_btn);

        this.backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MemberService.this.onBackPressed();
            }
        });
        this.guidePager = (ViewPager) this.findViewById(R.id.pager);
        // The adapter inflates its pages with the application context rather than the activity.
        GuidePagerAdapter adapter = new GuidePagerAdapter(this.getApplicationContext());
        guidePager.setAdapter(adapter);
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                setNaviImage(position);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            public void onPageScrollStateChanged(int arg0) {}
        });

        this.naviImage = new ImageView[PAGECOUNTER];
        // getIdentifier resolves the id name at run time and gives 0 when no such name exists, so
        // every name from guideNavi1 to guideNavi11 must be present in the layout.
        for (int i = 0; i < naviImage.length; i++) {
            this.naviImage[i] = (ImageView) this.findViewById(this.getResources().getIdentifier("guideNavi"+(i+1), "id", this.getPackageName()));
        }

        // Marks the starting page, 0 on a fresh pager, so the first indicator and title are set
        // before any swipe.
        setNaviImage(guidePager.getCurrentItem());
    }

    /**
     * Resets every indicator to normal, then focuses the one at position and picks the title by
     * section: 0 is the menu, 1 to 4, 5 to 9 and 10 onward each have their own title. For example,
     * position 7 falls in 5..9 and shows title_guide_02. Position must lie from 0 to
     * PAGECOUNTER-1, or the array access throws.
     */
    public void setNaviImage(int position) {
        for (int i = 0; i < naviImage.length; i++) {
            this.naviImage[i].setBackgroundResource(R.drawable.guide_navi_normal);
        }

        this.naviImage[position].setBackgroundResource(R.drawable.guide_navi_focus);

        if(position==0){
            this.guide_title_Image.setBackgroundResource(R.drawable.title_guide);
        }
        else if(position<=4 & position>=1){
            this.guide_title_Image.setBackgroundResource(R.drawable.title_guide_01);
        }
        else if(position<=9 & position>=5){
            this.guide_title_Image.setBackgroundResource(R.drawable.title_guide_02);
        }
        else if(position<=PAGECOUNTER & position>=10){
            this.guide_title_Image.setBackgroundResource(R.drawable.title_guide_03);
        }
    }

    /* Image Resizing */
    public int getNewHeight(){
        // Scales a 720 by 1205 reference to the screen width: with LCD_WIDTH 1080 this is
        // 1080/720*1205 = 1807.5, cut to 1807.
        newHeight = (int)(Constant.LCD_WIDTH/720d*1205);
        return newHeight;
    }

    /**
     * Decodes the drawable at its resource size and stores in newHeight the height that keeps its
     * aspect ratio at full screen width; the caller owns the returned bitmap.
     */
    public Bitmap decodeGuideImage(int drawableOriginImage){
        Bitmap origin = BitmapFactory.decodeResource(this.getResources(), drawableOriginImage);

        /*뉴스 이미지 한개만 버튼 이미지가 포함되어있음 제외해줌*/
        if(drawableOriginImage==R.drawable.guide_view_03_01){
            // Only the button's height is needed, so its bitmap is recycled at once, and the guide
            // image loses that many rows from the bottom.
            Bitmap originBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.smart_down_normal);
            int cropH = originBtn.getHeight();
            originBtn.recycle();
            // The crop keeps the full width and the top rows; origin is recycled only after the
            // crop exists and is then replaced by it.
            Bitmap cropped = Bitmap.createBitmap(origin, 0, 0,origin.getWidth(), origin.getHeight()-cropH);
            origin.recycle();
            origin = cropped;
        }

        // Both operands are cast to double so the ratio is not cut by integer division: a 540 by
        // 900 bitmap on a 1080-wide screen gives 1080/540*900 = 1800.
        newHeight = (int)((double)Constant.LCD_WIDTH/(double)origin.getWidth()*origin.getHeight());
        return origin;
    }

    /**
     * Sizes the view to the parent's width and the scaled height, then shows the decoded bitmap.
     */
    public void resizeGuideImage(ImageView guideImage, int drawableImage, int instancePosition){
        // Must come before the layout params, since decodeGuideImage is what sets newHeight.
        Bitmap image =decodeGuideImage(drawableImage);
        guideImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight));
        guideImage.setImageBitmap(image);
    }
    /* End Image Resizing*/

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The back key and the back button both end here: a broadcast carrying MainMenu 2 is sent,
        // then the activity finishes.
        final String ACTION_MYMENU = "Pack.Smart002.ACTION.MyMenu";
        Intent tabIntent = new Intent(ACTION_MYMENU);
        tabIntent.putExtra("MainMenu", 2);
        sendBroadcast(tabIntent);
        this.finish();
    }

    @Override
    protected void onDestroy() {

        // Recycles each page still attached to the pager and then detaches them, before the whole
        // window tree is recycled as well.
        if( guidePager != null){
            for(int i = 0; i<guidePager.getChildCount(); i++){
                RecycleUtils.recursiveRecycle(guidePager.getChildAt(i));
            }
            // remove all views
            guidePager.removeAllViews();
        }

        RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }




    /**
     * Builds pages on demand: position 0 is the menu, 1 to 10 each show one guide image. Each page
     * is added to the pager and returned as its own key, which isViewFromObject checks by
     * identity; destroyItem removes and recycles it.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        /**
         * Read only in the constructor to obtain the inflater.
         */
        SoftReference<Context> context;
        private LayoutInflater mInflater;
        public GuidePagerAdapter(Context _context) {
            context = new SoftReference<>(_context);
            mInflater = LayoutInflater.from(context.get());
        }

        public int getCount() {
            return PAGECOUNTER;
        }

        public Object instantiateItem(View pager, final int position) {
            View v = null;
            switch(position){
                case 0:
                    v = mInflater.inflate(R.layout.guide_selectmenu_layout, null);

                    // Screens taller than 800 pixels use the hd backgrounds for the three menu
                    // buttons.
                    if(Constant.LCD_HEIGHT > 800){
                        v.findViewById(R.id.guideGoodBtn).setBackgroundResource(R.drawable.guide_good_hd);
                        v.findViewById(R.id.guideFunctionBtn).setBackgroundResource(R.drawable.guide_function_hd);
                        v.findViewById(R.id.guideRecommendBtn).setBackgroundResource(R.drawable.guide_recommend_hd);
                    }else{
                        v.findViewById(R.id.guideGoodBtn).setBackgroundResource(R.drawable.guide_good);
                        v.findViewById(R.id.guideFunctionBtn).setBackgroundResource(R.drawable.guide_function);
                        v.findViewById(R.id.guideRecommendBtn).setBackgroundResource(R.drawable.guide_recommend);
                    }

                    // Each menu button jumps without animation to the first page of its section,
                    // 1, 5 or 10, and updates the indicators and title directly.
                    v.findViewById(R.id.guideGoodBtn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            guidePager.setCurrentItem(1, false);
                            setNaviImage(1);
                        }
                    });

                    v.findViewById(R.id.guideFunctionBtn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            guidePager.setCurrentItem(5, false);
                            setNaviImage(5);
                        }
                    });

                    v.findViewById(R.id.guideRecommendBtn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            guidePager.setCurrentItem(10, false);
                            setNaviImage(10);
                        }
                    });

                    // Opens a fixed web page with whatever app handles ACTION_VIEW for that URI.
                    v.findViewById(R.id.guideDetail).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri u = Uri.parse("http://www.carrier.example/com/lins/lins/RetrieveCoUserInfo.hpi");
                            intent.setData(u);
                            startActivity(intent);
                        }
                    });
                    break;

                case 1:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_01_01, position);
                    break;

                case 2:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_01_02, position);
                    break;

                case 3:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_01_03, position);
                    break;

                case 4:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_01_04, position);
                    break;

                case 5:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_02_01, position);
                    break;

                case 6:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_02_02, position);
                    break;

                case 7:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_02_03, position);
                    break;

                case 8:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_02_04, position);
                    break;

                case 9:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_02_05, position);
                    break;

                case 10:
                    v = mInflater.inflate(R.layout.guide_image_layout, null);
                    resizeGuideImage((ImageView)v.findViewById(R.id.mGuideImage), R.drawable.guide_view_03_02, position);
                    break;

                // getCount returns 11, so positions stay within 0..10 and this branch is not
                // reached.
                default:
                    break;
            }
            ((ViewPager) pager).addView(v, 0);
            return v;
        }

        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
            // Frees the page's drawables as soon as the pager drops it, so bitmaps of pages out of
            // range are not held.
            RecycleUtils.recursiveRecycle((View) view);
            System.gc();
        }
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public void startUpdate(View container) {}
        public void finishUpdate(View container) {}
        public void restoreState(Parcelable state, ClassLoader loader) {}
        /**
         * Returns null, so no adapter state is saved for restoreState.
         */
        public Parcelable saveState() {
            return null;
        }
    }
}
