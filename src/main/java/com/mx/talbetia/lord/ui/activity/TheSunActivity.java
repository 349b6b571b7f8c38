/*
 * Shows a paged, pull-to-refresh list of posts, each with an avatar, name, time, text, an optional
 * inline video and a grid of pictures. onCreate clears the shared Database.PB_GOODS_LIST and
 * requests the first page. getTheSunList sends a JSON request through a task. Its success callback
 * merges the rows into that shared list and then creates or refreshes the adapter. Scrolling to
 * the footer asks for the next page using the last row's id, and pulling down reloads from the
 * start. The sunStart flag keeps requests from overlapping. indexPostion and isPlaying make sure
 * at most one row's video plays at a time.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.GetPBGoodsListTask;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView.OnHeaderRefreshListener;
import com.mx.talbetia.lord.ui.view.RoundImageView;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.lord.ui.view.videoview.MediaHelpList;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer;
import com.mx.talbetia.lord.ui.view.videoview.VideoSuperPlayer.VideoPlayCallbackImpl;
import com.mx.obdevel.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 晒一晒界面
 */
@SuppressLint("InflateParams") 
public class TheSunActivity extends BaseActivity implements OnClickListener {
	/**
	 * 晒单adapter
	 */
	private TheSunAdapter eventAdapter ;
	/**
	 * 晒单 layout
	 */
	private View top;
	/**
	 * 刷新view
	 */
	private NewPullToRefreshView refresh_view;
	/**
	 * 列表view
	 */
	private ListView listview ;
	/**
	 * 无晒单提示
	 */
	private TextView noGoods ;
	/**
	 * 加载更多view
	 */
	private View view_loading_more;
	/**
	 * 加载更多layout
	 */
	private LinearLayout loading_lay;
	/** 是否正在加载晒单 **/
	private boolean sunStart = false;
	/** 是否有晒单 **/
	private boolean has_goods = true;
	
    private RelativeLayout left_return_btn;
    private TextView the_title;
    
    /**
     * True once a row's play button has started a video. closeVideo and the scroll listener clear
     * it when that row stops or leaves the screen.
     */
    private boolean isPlaying; //視頻播放點
    /**
     * Adapter position of the row whose video is playing, or -1 for none. getView shows the player
     * only on this position.
     */
    private int indexPostion = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.the_sun_layout);
        // PB_GOODS_LIST is static, so it is reset here. Without this, the first success of this
        // visit would append to rows kept from an earlier visit instead of taking the fresh list.
        Database.PB_GOODS_LIST = null;
        eventAdapter = null;
        initview();
        // First page: an empty id and an empty action, with isrefresh false so nothing is cleared.
        // The top layout goes to the task as its view.
        getTheSunList("", Constant.MID, null, "", (ViewGroup)top, false);
    }

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initview() {
		// One footer holds both the loading spinner and the no-posts text, so both show at the
		// very bottom of the list.
		view_loading_more=this.getLayoutInflater().inflate(R.layout.loading_lay, null);
		loading_lay = (LinearLayout)view_loading_more.findViewById(R.id.loading_lay);
		noGoods = (TextView) view_loading_more.findViewById(R.id.noGoods); 
		top = findViewById(R.id.the_sun_lay);
		
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.the_sun));
		left_return_btn.setOnClickListener(this);
		
		refresh_view = (NewPullToRefreshView) findViewById(R.id.refresh_view);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(view_loading_more);//添加底部试图 必须在setAdapter前
		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/* 下滑到最底部 */
				if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount()-1) {
					// Paging needs three things: a list already loaded, a last response that had
					// data, and no request in flight.
					if(Database.PB_GOODS_LIST != null && has_goods && !sunStart){ // 有列表數據
						// The last row's "id" is the paging cursor. Without a non-empty id there
						// is nothing to page from.
						if (Database.PB_GOODS_LIST.size()!=0 && Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("id") != null && !Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("id").equals("")) {
							// Set before the request so repeated idle events at the bottom don't
							// send duplicates. Both task callbacks clear it.
							sunStart = true;
							loading_lay.setVisibility(View.VISIBLE);
							getTheSunList(Database.PB_GOODS_LIST.get(Database.PB_GOODS_LIST.size()-1).get("id").toString(), Constant.MID, null, "DOWN", null, false);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
            	// With indexPostion -1 this test always passes, because the first visible position
            	// is at least 0, so isPlaying is what decides whether anything is stopped.
            	if (indexPostion < listview.getFirstVisiblePosition() || indexPostion > listview.getLastVisiblePosition()) {
            		if(isPlaying){
						indexPostion = -1;
						isPlaying=false;
						// Redrawing after resetting indexPostion lets getView hide the player on
						// the old row. The shared player is then released.
						eventAdapter.notifyDataSetChanged();
						MediaHelpList.release();
					}
				}
			}
		});
        refresh_view.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(final NewPullToRefreshView view) { // 下拉刷新
				// A pull made while a request is running sends no second request.
				if(!sunStart){
					sunStart = true;
			        // isrefresh true makes the success callback clear the list in place before
			        // adding the new page.
			        getTheSunList("",Constant.MID,"","",null, true);
				}
			}
		});
	}
    /**
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.left_return_btn:
        	ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f); 
			finish();
			break;
		}
	}
	 /**
	* 获取晒单列表
	* @param id 最后一条晒单id
	* @param mid 商家id
	*/
    public void getTheSunList(String id ,String mid, String message, String action, ViewGroup view, final boolean isrefresh) {
        // Builds {"request":"SUNLIST","param":{"id","mid","action"}}. For example, paging after a
        // row with id "57" sends id "57" and action "DOWN", while a refresh sends an empty id and
        // action.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("mid", mid);
        map.put("action", action);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("request", "SUNLIST");
        hashMap.put("param",map);
        String resultString  = JsonHelper.toJson(hashMap);
        Log.i("resultString","map SUNLIST== "+hashMap);

       // The task posts to HTTP_SUNORDER. Its code and PB_GOODS_LIST fields are read only inside
       // the success callback below.
       final GetPBGoodsListTask getEventListTask = new GetPBGoodsListTask(message,this,view, resultString,isrefresh,HttpURL.HTTP_SUNORDER);
       getEventListTask.execute(new TaskCallback() {

           @Override
           public void onSucceed() {
               // The header is completed in both callbacks, whatever started the request.
               refresh_view.onHeaderRefreshComplete();
               // Only code 1000 counts as a page of data. Any other code sets has_goods false,
               // which stops scroll paging and shows the no-posts text.
               if (getEventListTask.code == 1000) {
            		has_goods = true;
            		noGoods.setVisibility(View.GONE); 
                    // The page goes into the shared list the adapter and the paging read.
                    if (Database.PB_GOODS_LIST == null) {
                        // The first page adopts the task's own list object as the shared list.
                        Database.PB_GOODS_LIST = getEventListTask.PB_GOODS_LIST;
                    } else {
                        // A refresh clears the list instead of replacing it, so the reference
                        // already held by the adapter stays valid.
                        if (isrefresh) Database.PB_GOODS_LIST.clear();
                        Database.PB_GOODS_LIST.addAll(getEventListTask.PB_GOODS_LIST);
                    }
                    if (eventAdapter == null) {
                        // The adapter keeps a reference to Database.PB_GOODS_LIST as it is at this
                        // moment. Later pages only call notifyDataSetChanged, so they are added to
                        // that same list instance above.
                        eventAdapter = new TheSunAdapter(TheSunActivity.this, Database.PB_GOODS_LIST);
                        listview.setAdapter(eventAdapter);
                    }else {
                    	eventAdapter.notifyDataSetChanged();
                    }
                }else{
                	has_goods = false;
                	noGoods.setVisibility(View.VISIBLE);
                }
                // Cleared whatever the code, so both paging and pull-to-refresh work again.
                sunStart = false;
                loading_lay.setVisibility(View.GONE);
           }

           @Override
           public void onFailed() {
               refresh_view.onHeaderRefreshComplete();
               Toast.makeText(TheSunActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
               // After a failure, scroll paging stays off until a success sets has_goods again. A
               // pull-to-refresh only checks sunStart, so it can still retry.
               has_goods = false;
               sunStart = false;
               loading_lay.setVisibility(View.GONE);
           }
       });
   }
   
    /**
   	* adapter
   	*/
    class TheSunAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<LinkedHashTreeMap<String, Object>> list;
        private LayoutInflater mInflater = null;
        /**
         * Shared by every cell and row. In the picture loop a null or empty entry leaves this
         * value unchanged.
         */
        private String url= "";

        public TheSunAdapter(Context context, ArrayList<LinkedHashTreeMap<String, Object>> list) {
            this.context = context;
            this.list = list;
            this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("HandlerLeak")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Each row's child views are looked up once per inflated view and kept in its tag.
            // Recycled views reuse the holder.
            if (convertView == null) {
            	holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.the_sun_item, null);
                holder.around_head_picture = (RoundImageView) convertView.findViewById(R.id.around_head_picture);//头像
                holder.the_name = (TextView) convertView.findViewById(R.id.the_name);//名字
                holder.the_zambia = (TextView) convertView.findViewById(R.id.the_zambia);//点赞
                holder.the_time = (TextView) convertView.findViewById(R.id.the_time);//时间
                holder.the_content = (TextView) convertView.findViewById(R.id.the_content);//内容
                holder.imageview_lay = (LinearLayout) convertView.findViewById(R.id.imageview_lay);
                holder.icon_layout = (RelativeLayout)convertView.findViewById(R.id.icon_layout);
                holder.mVideoViewLayout = (VideoSuperPlayer) convertView.findViewById(R.id.video);
                holder.mPlayBtnView = (ImageView) convertView.findViewById(R.id.play_btn);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }else {
            	holder= (ViewHolder)convertView.getTag();
            }
            // A recycled row keeps the visibility it had before, so the text is shown again and
            // the player hidden before this row's data decides.
            holder.the_content.setVisibility(View.VISIBLE);
            holder.mVideoViewLayout.setVisibility(View.GONE);
            String pic = "";
            // A missing or empty logo sends an empty string to setPicture.
            if(list != null && list.size() != 0 && list.get(position).get("logo") != null && !list.get(position).get("logo").equals("")) {
            	pic = list.get(position).get("logo").toString();
        	}
            setPicture(pic, holder.around_head_picture, ScaleType.CENTER_CROP);
            
            if(list != null && list.size() != 0 && list.get(position).get("name") != null && !list.get(position).get("name").equals("")) {
            	holder.the_name.setText(list.get(position).get("name").toString());
            }
            
            if(list != null && list.size() != 0 && list.get(position).get("addtime") != null && !list.get(position).get("addtime").equals("")) {
            	holder.the_time.setText(list.get(position).get("addtime").toString());
            }
            
            // Empty content hides the text view, and the reset above shows it again for the next
            // row that has text.
            if(list != null && list.size() != 0 && list.get(position).get("content") != null && !list.get(position).get("content").equals("")) {
            	holder.the_content.setText(list.get(position).get("content").toString());
            }else {
            	holder.the_content.setVisibility(View.GONE);
			}
            
           final VideoSuperPlayer mSuperVideoPlayer = holder.mVideoViewLayout;
           final ImageView mPlayBtnView = holder.mPlayBtnView;
     	   // A new Handler is made on each getView call, tied to this row's position and views.
     	   // Because getView runs on the UI thread, handleMessage runs there too.
     	   final Handler videoHandler = new Handler() {
     		   public void handleMessage(Message msg) {
     			   switch (msg.what) {
     			case 1:
     				// Any player already running is released first, so only one video plays.
     				MediaHelpList.release();
     				indexPostion = (Integer) msg.obj;
     				isPlaying=true;
     				mSuperVideoPlayer.setVisibility(View.VISIBLE);
     				mSuperVideoPlayer.loadAndPlay(MediaHelpList.getInstance(),list.get(position).get("video").toString(), 0, false);
		   			// Videos start muted. onResume mutes again after resuming.
		   			MediaHelpList.getInstance().setVolume(0f, 0f);
		   			mSuperVideoPlayer.setVideoPlayCallback(new MyVideoPlayCallback(mPlayBtnView,mSuperVideoPlayer,list.get(position).get("video").toString(),""));
     				// Redrawing re-runs getView everywhere, so only the row matching the new
     				// indexPostion keeps its player visible.
     				notifyDataSetChanged();
     				break;
     			}
     		   }
     	   };
    	   
            int number = 0;
            ArrayList<String> good_list = null;
            if(list != null && list.size() != 0 && list.get(position).get("video") != null && !list.get(position).get("video").equals("")) {
            	holder.icon_layout.setVisibility(View.VISIBLE);
            	if(list != null && list.size() != 0 && list.get(position).get("videopic") != null && !list.get(position).get("videopic").equals("")) {
                	setPicture(list.get(position).get("videopic").toString(), holder.icon, ScaleType.CENTER_CROP);
                }
            }else {
            	holder.icon_layout.setVisibility(View.GONE);
            }
            if(list != null && list.size() != 0 && list.get(position).get("picture") != null && !list.get(position).get("picture").equals("")) {
            	// The "picture" value must be an ArrayList<String>. Any other type makes this cast
            	// throw a ClassCastException.
            	good_list =(ArrayList<String>) list.get(position).get("picture");
            }
            if(good_list != null){
            	// Rows of three, rounded up. For example, 7 pictures give 7/3 = 2 with remainder
            	// 1, so 3 rows.
            	number = good_list.size() / 3;
            	if(good_list.size() % 3 != 0){
            		number = number + 1;
            	}
            }

            holder.mPlayBtnView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	if (list != null && list.size() != 0 && list.get(position).get("video") != null && !list.get(position).get("video").equals("")) {
							// The click only sends message 1 from a short background thread. The
							// Handler then does the actual work on the UI thread.
							new Thread() {
						   		public void run() {
						   			super.run();
						   			Message msg = new Message();
						   			msg.obj =position;
						   			msg.what = 1;
							   		videoHandler.sendMessage(msg);
						   		}
							}.start();
						}
                    }
                });
          
			// This runs after the reset at the top, so it decides the player's visibility for this
			// row.
			if(indexPostion == position){
				holder.mVideoViewLayout.setVisibility(View.VISIBLE);
			}else {
				holder.mVideoViewLayout.setVisibility(View.GONE);
			}
            
            if(good_list != null && good_list.size() != 0 && !good_list.equals("")) {
            	holder.imageview_lay.setVisibility(View.VISIBLE);
            	LayoutInflater inflater = ((Activity ) context).getLayoutInflater();
            	// A recycled row may still hold grid rows from another post, so they are removed
            	// before new ones are added.
            	holder.imageview_lay.removeAllViews();
            	for (int i = 0; i < number; i++) {
                    View view = inflater.inflate(R.layout.the_sun_item_child, null);
                    final RelativeLayout child_lay = (RelativeLayout) view.findViewById(R.id.child_lay);
                    final RelativeLayout child_lay2 = (RelativeLayout) view.findViewById(R.id.child_lay2);
                    final RelativeLayout child_lay3 = (RelativeLayout) view.findViewById(R.id.child_lay3);
                    final ImageView image = (ImageView)view.findViewById(R.id.goods_image);
                    final ImageView image2 = (ImageView)view.findViewById(R.id.goods_image2);
                    final ImageView image3 = (ImageView)view.findViewById(R.id.goods_image3);
                    // Cells start INVISIBLE rather than GONE, so they keep their width. Only cells
                    // with a picture index become visible; with 7 pictures, the third row shows
                    // just its first cell.
                    child_lay.setVisibility(View.INVISIBLE);
                    child_lay2.setVisibility(View.INVISIBLE);
                    child_lay3.setVisibility(View.INVISIBLE);
                    for (int j = 0; j < 3; j++) {
                    	// Index in the flat list: row i, column j. For example, i=2, j=0 gives 6.
                    	int num = i * 3 + j;
                    	if (num > good_list.size()-1) {// 超出图片数量
						  break;
						}
                    	if(good_list.get(num) != null && !good_list.get(num).equals("")){
                            url = good_list.get(num);
                        }
                    	if (j == 0) {
                        	child_lay.setVisibility(View.VISIBLE);
                        	setPicture(url, image, ScaleType.CENTER_CROP);
                        }
                    	if (j == 1) {
                        	child_lay2.setVisibility(View.VISIBLE);
                        	setPicture(url, image2, ScaleType.CENTER_CROP);
                        }
                    	if (j == 2) {
                        	child_lay3.setVisibility(View.VISIBLE);
                        	setPicture(url, image3, ScaleType.CENTER_CROP);
                        }
                    }
                    final RelativeLayout btn = child_lay;
                    final RelativeLayout btn2 = child_lay2;
                    final RelativeLayout btn3 = child_lay3;
                    // This shadows the adapter's list field. All three cells open the pager with
                    // this row's whole picture list and no starting index.
                    final ArrayList<String> list = good_list;
                    child_lay.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	ServiceDialog.ButtonClickZoomInAnimation(btn, 0.95f); 
							Intent intent = new Intent();
							intent.setClass(TheSunAdapter.this.context, ImagePagerActivity.class);
							intent.putExtra("from","TheSun");
							intent.putExtra("pictureList",list);
							startActivity(intent);
                        }
                    });
                    child_lay2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	ServiceDialog.ButtonClickZoomInAnimation(btn2, 0.95f); 
							Intent intent = new Intent();
							intent.setClass(TheSunAdapter.this.context, ImagePagerActivity.class);
							intent.putExtra("from","TheSun");
							intent.putExtra("pictureList",list);
							startActivity(intent);
                        }
                    });
                    child_lay3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	ServiceDialog.ButtonClickZoomInAnimation(btn3, 0.95f); 
							Intent intent = new Intent();
							intent.setClass(TheSunAdapter.this.context, ImagePagerActivity.class);
							intent.putExtra("from","TheSun");
							intent.putExtra("pictureList",list);
							startActivity(intent);
                        }
                    });
                    holder.imageview_lay.addView(view);
                }
            }else {
            	holder.imageview_lay.setVisibility(View.GONE);
			}
            
            return convertView;
        }
		/**
		 * Connects the row's player to the adapter's play state. Both finishing and closing go
		 * through closeVideo.
		 */
		class MyVideoPlayCallback implements VideoPlayCallbackImpl {
			ImageView mPlayBtnView;
			VideoSuperPlayer mSuperVideoPlayer;
			String videoStr;
			String imgURL;
			
			public MyVideoPlayCallback(ImageView mPlayBtnView, VideoSuperPlayer mSuperVideoPlayer,String videoStr,String imgURL) {
				this.mPlayBtnView=mPlayBtnView;
				this.mSuperVideoPlayer=mSuperVideoPlayer;
				this.videoStr=videoStr;
				this.imgURL=imgURL;
			}

			@Override
			public void onCloseVideo() {
				closeVideo();
			}
			
			@Override
			public void onSwitchPageType() { //切全屏
				// Opens full screen only while the activity requests portrait and a video URL
				// exists. imgURL is always the empty string passed at creation.
				if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && videoStr!=null && !videoStr.equals("") && videoStr.length()!=0) {
					Intent intent = new Intent();
					intent.setClass(context, VideoPlayerTwoActivity.class);
					intent.putExtra("video_url",  videoStr);
					intent.putExtra("img_url", imgURL);
					((Activity) context).startActivity(intent);
				}
			}

			@Override
			public void onPlayFinish() {
				closeVideo();
			}
			
			/**
			 * Resets isPlaying and indexPostion so that the scroll listener and getView treat no
			 * row as playing. It then closes the player and shows the play button again.
			 */
			private void closeVideo() {
				isPlaying=false;
				indexPostion=-1;
				mSuperVideoPlayer.close();
				MediaHelpList.release();
				mPlayBtnView.setVisibility(View.VISIBLE);
				mSuperVideoPlayer.setVisibility(View.GONE);
			}
		}

	    class ViewHolder {
	    	public RoundImageView around_head_picture;//头像
	    	public TextView the_name;//名字
	    	public TextView the_zambia;//点赞
	    	public TextView the_time;//时间
	    	public TextView the_content;//内容
	    	public LinearLayout imageview_lay;
	    	public RelativeLayout icon_layout;
	    	public VideoSuperPlayer mVideoViewLayout;
	    	public ImageView mPlayBtnView;
	    	public ImageView icon;
	    }
    }
    
	/**
	 * The shared player is released when the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		MediaHelpList.release();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Resumes the shared player and mutes it again, to match the mute applied when playback
		// starts.
		MediaHelpList.resume();
		MediaHelpList.getInstance().setVolume(0f, 0f);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pauses the shared player while the screen is not in front.
		MediaHelpList.pause();
		super.onPause();
	}
	
	/**
	 * Loads an image with the application's loader and options. The listener reapplies the scale
	 * type at every stage; a completed load also turns on adjustViewBounds, and a cancelled one
	 * turns it off.
	 */
	private void setPicture(String Pic,final ImageView aImageView, final ImageView.ScaleType aType) {
		  MyApplication.getInstance().imageLoader.displayImage(Pic, aImageView,MyApplication.getInstance().options, new ImageLoadingListener() {
  		@Override
  		public void onLoadingStarted(String imageUri, View view) {
  			ImageView imageView = (ImageView) view;
  			if (imageView != null) {
  				imageView.setScaleType(aType);
  			}
  		}
 
  		@Override
  		public void onLoadingFailed(String imageUri, View view,
  				FailReason failReason) {
  			ImageView imageView = (ImageView) view;
  			if (imageView != null) {
  				imageView.setScaleType(aType);
  			}
  		}
 
  		@Override
  		public void onLoadingComplete(String imageUri, View view,
  				Bitmap loadedImage) {
  			ImageView imageView = (ImageView) view;
  			if (imageView != null) {
  				imageView.setAdjustViewBounds(true);
  				imageView.setScaleType(aType);
  			}
  		}
 
  		@Override
  		public void onLoadingCancelled(String imageUri, View view) {
 
  			ImageView imageView = (ImageView) view;
  			if (imageView != null) {
  				imageView.setAdjustViewBounds(false);
  				imageView.setScaleType(aType);
  			}
  		}
  		  });
	}
}
