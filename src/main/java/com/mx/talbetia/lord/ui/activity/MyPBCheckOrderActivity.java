/*
 * Activity that confirms a purchase in one of two modes, chosen by the "from" extra. In "PBCOrder"
 * mode it loads item details with a CHECHORDER request, lets the user set a quantity and a pay
 * way, then sends ADDORDER and hands the returned order to Pay, WXPay or GoldPay. In any other
 * mode it loads an item and address with CHECKADDRESS, lets the user pick an address and submits
 * ADDADDRESS, which may also open a share sheet. Each request wraps mid, token and its own
 * parameters in a {request, param} JSON envelope and runs through PBCheckOrderTask, whose
 * callbacks write fields such as bid, payway, oid, ordercode and aid that later clicks and
 * requests read back.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.network.task.orderTask.PBCheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.talbetia.sdk.wxpay.WXPay;
import com.mx.obdevel.R;

import java.util.HashMap;

public class MyPBCheckOrderActivity extends BaseActivity implements View.OnClickListener{
	private KeyboardListenRelativeLayout relativeLayout;
	private TextView the_title;
	private RelativeLayout the_address_title;
	private EditText editText;
	private RelativeLayout bottom_bar,bottom_bar2;
	private TextView name;
	private TextView phone;
	private TextView address;
	/**
	 * Mode switch read once in onCreate; null or any value other than "PBCOrder" selects the
	 * address mode.
	 */
	private String from;
	/**
	 * Balance taken from the server's "money" field, truncated to an int; only compared with nBuy
	 * when payway is "3".
	 */
	private int money=0;
	public TextView  goods_price,goods_describe,goods_num,goods_add,goods_decrease,remaining_number,the_packet_tail,remaining_number_title;
	private TextView total_sum_check,free_shipping;
	public ImageView goods_image;
	private Button submit_order,submit_address;
	/**
	 * nBuy is the chosen quantity, kept between 1 and nStock by the +/- buttons, or 0 when there
	 * is no stock; type multiplies nBuy in setNumb and stays 1 unless the server sends a positive
	 * "type".
	 */
	private int nTotal = 0,nStock = 0,nBuy = 0,type= 1;
	/**
	 * Current receiver address (keys receiver, phone, address, aid), filled from the CHECKADDRESS
	 * response or from Database.ADDRESS_MAP2 in onStart, whichever ran last.
	 */
	private LinkedHashTreeMap<String, String> hashTreeMap;
	private RelativeLayout edit_btn,left_return_btn,the_pay_lay,the_distribution_lay,free_shipping_title;
	private RadioGroup radioGroup;
	private RadioButton radioGroupButton0,radioGroupButton1,radioGroupButton2;
	
	/**
	 * bid is sent with every order request and can be replaced by the server's own "bid"; id and
	 * aid are only filled in address mode and sent with ADDADDRESS.
	 */
	private String id,bid,input,aid;
	/**
	 * oid and ordercode keep "0" until an ADDORDER response supplies them, so payWayTask reports
	 * "0" if it runs before that.
	 */
	private String oid="0";
	private String ordercode="0";
	/**
	 * Selected pay way: "1", "2" and "3" map to radioGroupButton0, 1 and 2; "0" means none, and
	 * submitOrdersTask then starts no payment at all.
	 */
	private String payway="0";
	/**
	 * Raw "paytype" string from the server, tested by substring; empty or exactly "1" keeps the
	 * bottom bar hidden here and in the keyboard listener.
	 */
	private String pay_type="";
	private String mShareContent="";
	private String pictureurl="";
	private String shareurl="";

	/**
	 * Passed to WXPay; a message with what == 1 closes the screen and any other value is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler wxHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	};
	/**
	 * Passed to Pay; it expects the raw payment result as a String in msg.obj with what == 1.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Stored in the field before payWayTask runs, because payWayTask reads data from
				// the field, not from a parameter.
				data = (String) msg.obj;
				PayResult payResult = new PayResult(data);
				// The result is reported to the server before the status is checked, so it is sent
				// whether the payment succeeded, is pending or failed.
				payWayTask();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(
							MyPBCheckOrderActivity.this,
							getResources()
									.getString(
											R.string.order_submitted_successfully),
							Toast.LENGTH_SHORT).show();

				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyPBCheckOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(
								MyPBCheckOrderActivity.this,
								getResources().getString(R.string.payment_failure),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Every status branch ends here, so the screen closes after any result arrives.
				finish();
				break;
			}
			}
		}
	};
	/**
	 * Last raw payment result handed over through mHandler; it stays null until one arrives.
	 */
	private String data;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypb_order_check);
	
		// Extras are copied only when non-null and non-empty, so from and bid stay null otherwise.
		if(getIntent().getStringExtra("from")!=null&&!getIntent().getStringExtra("from").equals("")){
			from=getIntent().getStringExtra("from");
		}
		
		if(getIntent().getStringExtra("bid")!=null&&!getIntent().getStringExtra("bid").equals("")){
			bid=getIntent().getStringExtra("bid");
		}
		
		initview();
		
		// The two modes show different views: the purchase mode shows price, stock, quantity
		// buttons and pay options, while the address mode shows the address block and its own
		// submit button.
		if (from != null && from.length() != 0&& from.equals("PBCOrder")) {
			the_address_title.setVisibility(View.GONE);
			
			goods_price.setVisibility(View.VISIBLE);
			remaining_number.setVisibility(View.VISIBLE);
			remaining_number_title.setVisibility(View.VISIBLE);
			goods_decrease.setVisibility(View.VISIBLE);
			goods_add.setVisibility(View.VISIBLE);
			the_packet_tail.setVisibility(View.VISIBLE);
			the_pay_lay.setVisibility(View.VISIBLE);
			the_distribution_lay.setVisibility(View.GONE);
			bottom_bar2.setVisibility(View.VISIBLE);
			submit_address.setVisibility(View.GONE);
			
			// Runs after initview, because the callback writes to views that initview looks up.
			checkOrderTask(bid);
		} else {
			the_address_title.setVisibility(View.VISIBLE);

			goods_price.setVisibility(View.INVISIBLE);
			remaining_number.setVisibility(View.INVISIBLE);
			remaining_number_title.setVisibility(View.INVISIBLE);
			goods_decrease.setVisibility(View.INVISIBLE);
			goods_add.setVisibility(View.INVISIBLE);
			the_packet_tail.setVisibility(View.INVISIBLE);
			the_pay_lay.setVisibility(View.GONE);
			the_distribution_lay.setVisibility(View.VISIBLE);
			bottom_bar2.setVisibility(View.GONE);
			submit_address.setVisibility(View.VISIBLE);

			// Uses the same bid from the intent; the response may replace it with the server's
			// value.
			checkOrderAddressTask(bid);
		}
	}

	protected void onStart() {
		// Runs on every return to the screen, so an address stored in Database.ADDRESS_MAP2 while
		// AddressActivity was open replaces the one loaded from the server and updates aid for
		// submit_address.
		if (!(Database.ADDRESS_MAP2 == null || Database.ADDRESS_MAP2.equals(""))) {

			hashTreeMap = Database.ADDRESS_MAP2;
			
			name.setText("\t"+hashTreeMap.get("receiver"));
			phone.setText("\t"+hashTreeMap.get("phone"));
			address.setText(hashTreeMap.get("address"));
			aid = hashTreeMap.get("aid");

		} 
		
		super.onStart();
	}

	/**
	 * Binds every view and listener; it must run before either load task, since both callbacks
	 * write to these fields.
	 */
	private void initview() {
		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.check_order_lay);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		the_title.setText(getResources().getString(R.string.check_the_order));
		
		the_address_title=(RelativeLayout) findViewById(R.id.the_address_title);
		name=(TextView) findViewById(R.id.name);
		phone=(TextView) findViewById(R.id.phone);
		address=(TextView) findViewById(R.id.address);
		edit_btn=(RelativeLayout) findViewById(R.id.edit_btn);

		goods_image=(ImageView) findViewById(R.id.goods_image);
		goods_describe=(TextView) findViewById(R.id.goods_describe);
		goods_price=(TextView) findViewById(R.id.goods_price);
		remaining_number=(TextView) findViewById(R.id.remaining_number);
		remaining_number_title=(TextView) findViewById(R.id.remaining_number_title);
		goods_decrease=(TextView) findViewById(R.id.goods_decrease);
		goods_num=(TextView) findViewById(R.id.goods_num);
		goods_add=(TextView) findViewById(R.id.goods_add);
		
		the_packet_tail=(TextView) findViewById(R.id.the_packet_tail);
		the_pay_lay=(RelativeLayout) findViewById(R.id.the_pay_lay);
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup);
		radioGroupButton0=(RadioButton) findViewById(R.id.radioGroupButton0);
		radioGroupButton1=(RadioButton) findViewById(R.id.radioGroupButton1);
		radioGroupButton2=(RadioButton) findViewById(R.id.radioGroupButton2);
		the_distribution_lay=(RelativeLayout) findViewById(R.id.the_distribution_lay);
		free_shipping_title=(RelativeLayout) findViewById(R.id.free_shipping_title);
		free_shipping=(TextView) findViewById(R.id.free_shipping);
		
		editText=(EditText) findViewById(R.id.editText);
		total_sum_check=(TextView) findViewById(R.id.total_sum_check);
		submit_order=(Button) findViewById(R.id.submit_order);
		submit_address=(Button) findViewById(R.id.submit_address);
		bottom_bar2 = (RelativeLayout) findViewById(R.id.bottom_bar2);
		bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
		
		// The note field stays hidden, but submit_address still reads its text and sends it as
		// "description".
		editText.setVisibility(View.GONE);
		
		// Also fires when checkOrderTask calls setChecked, so payway follows both user taps and
		// server-driven preselection.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                if(checkedId == R.id.radioGroupButton0){  
                	payway="1";
                }else if(checkedId == R.id.radioGroupButton1){  
                    payway="2";
                }else if(checkedId == R.id.radioGroupButton2){  
                    payway="3";
                } 
            }});
		
		// The bottom bar is hidden while the soft keyboard is up and restored afterwards with the
		// same paytype rule used after loading.
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			public void onKeyboardStateChanged(int state) {

				switch (state) {

				// keyboard shown
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW: {
					bottom_bar.setVisibility(View.GONE);
				}
					break;

				// keyboard hidden
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE: {
					// In address mode pay_type is never set, so the bar stays hidden after the
					// keyboard closes.
					if (pay_type == null || pay_type.equals("") || pay_type.length() == 0 || pay_type.equals("1")) {
						bottom_bar.setVisibility(View.GONE);
					} else {
						bottom_bar.setVisibility(View.VISIBLE);
					}
					
				}
					break;

				}

			}

		});
		
		goods_decrease.setOnClickListener(this);
		goods_add.setOnClickListener(this);
		the_packet_tail.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		edit_btn.setOnClickListener(this);
		submit_order.setOnClickListener(this);
		submit_address.setOnClickListener(this);
		
	}
	
	/**
	 * Confirms leaving the screen: the positive button closes the activity and the negative one
	 * only dismisses the dialog.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.string.order_dialog_message));
		builder.setPositiveButton(getResources().getString(R.string.order_dialog_btn2), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.order_dialog_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn,0.75f);
			showAlertDialog();
			break;
		// Opens AddressActivity with from "0" and the current aid as "id", or "hascheckbox" when
		// no address is loaded yet; the address picked there comes back through onStart.
		case R.id.edit_btn:
			ServiceDialog.ButtonClickZoomInAnimation(edit_btn,0.75f);
			Intent intent = new Intent(this,AddressActivity.class);
			intent.putExtra("from", "0");
			if (hashTreeMap!=null) {
				intent.putExtra("id", hashTreeMap.get("aid"));
			}else{
				intent.putExtra("id", "hascheckbox");
			}
			startActivity(intent);
			break;
			
		case R.id.submit_order:
			ServiceDialog.ButtonClickZoomInAnimation(submit_order,0.95f);
			
			// Without a bid the tap does nothing.
			if (!(bid == null || bid.equals(""))) {
				// For gold payment the balance is compared with the quantity nBuy; money 5 with
				// nBuy 8 gives -3 and blocks the submit with the havenot_gold message.
				if (payway.equals("3")&&money-nBuy<0) {
					Toast.makeText(this, getResources().getString(R.string.havenot_gold), Toast.LENGTH_SHORT).show();
				}else{
					final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
					builder.setMessage(getResources().getString(R.string.sure_to_submit));
					// The positive slot carries the cancel label and only dismisses; the negative
					// slot carries the determine label and is the one that submits.
					builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// Reads nBuy and payway as they are when the user confirms, not when the
					// dialog was built.
					builder.setNegativeButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							submitOrdersTask(bid,nBuy,payway);
						}
					});
					builder.create().show();
				}
			}
			break;
			
		case R.id.goods_decrease:
			ServiceDialog.ButtonClickZoomInAnimation(goods_decrease,0.75f);
			// Keeps the quantity at least 1: with nBuy 1, 1-1 = 0 fails the test and nothing
			// changes.
			if (nBuy-1>0) {
				nBuy--;
				setNumb(nBuy);
			}
			break;
			
		case R.id.goods_add:
			ServiceDialog.ButtonClickZoomInAnimation(goods_add,0.75f);
			// Caps the quantity at the stock: with nStock 3 and nBuy 3, 4 <= 3 fails and the count
			// stays 3.
			if (nBuy+1<=nStock) {
				nBuy++;
				setNumb(nBuy);
			}
			break;
			
		case R.id.the_packet_tail:
			ServiceDialog.ButtonClickZoomInAnimation(the_packet_tail,0.75f);
			// Jumps straight to the whole remaining stock, which can be 0 when nothing is left.
			nBuy = nStock;
			setNumb(nBuy);
			break;
		
		case R.id.submit_address:
			ServiceDialog.ButtonClickZoomInAnimation(submit_address, 0.95f);

			// Captured before the dialog opens, so the confirm callback sends the text as it was
			// at tap time.
			input = editText.getText().toString();

			// aid comes from the loaded address or from onStart; without one, submitting is
			// refused.
			if (aid == null || aid.equals("")) {
				Toast.makeText(this, getResources().getString(R.string.address_cant_be_empty), Toast.LENGTH_SHORT).show();
			}else{
				final CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
				builder.setMessage(getResources().getString(R.string.sure_to_submit));
				builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						submitOrdersAddressTask(input,bid,id,aid);
					}
				});
				builder.create().show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the quantity and an integer total of type times buy after the currency symbol, e.g.
	 * type 2 and buy 3 give symbol + "6".
	 */
	public void setNumb(int buy) {
		goods_num.setText(buy+"");
		total_sum_check.setText(getResources().getString(R.string.currency_symbol)+type*buy);
	}
	
	/*-----------接口-------------*/
	public void checkOrderTask(String gbid) {
		// CHECHORDER request for purchase mode; besides mid, token and bid it sends filter "1" and
		// the app version code.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("bid", gbid);
		map.put("filter", "1");
		map.put("versioncode", Constant.VERSIONCODE);
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "CHECHORDER");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this,
				(ViewGroup) findViewById(R.id.check_order_lay), json);
		checkOrderTask.execute(new TaskCallback() {
			public void onSucceed() {
				// Only code 1000 is parsed; any other code just shows the failure message.
				if (checkOrderTask.code == 1000) {
					if (!(checkOrderTask.CHECK_ORDER_MAP == null || checkOrderTask.CHECK_ORDER_MAP.equals(""))) {
						
						/*-----pay_type-----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("paytype")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("paytype").equals("")) {
							bottom_bar.setVisibility(View.VISIBLE);
							pay_type = checkOrderTask.CHECK_ORDER_MAP.get("paytype").toString();
							
							// The three checks run in order and each available option checks its
							// own button, so the last one found wins; paytype "2,4" checks button0
							// and then button1, leaving payway "2".
							if(pay_type.indexOf("2")!=-1||pay_type.indexOf("3")!=-1){
								radioGroupButton0.setVisibility(View.VISIBLE);
								radioGroupButton0.setChecked(true);
								payway = "1";
							}else {
								radioGroupButton0.setVisibility(View.GONE);
							}
							
							if(pay_type.indexOf("4")!=-1){
								radioGroupButton1.setVisibility(View.VISIBLE);
								radioGroupButton1.setChecked(true);
								payway = "2";
							}else {
								radioGroupButton1.setVisibility(View.GONE);
							}
							
							if(pay_type.indexOf("5")!=-1){
								radioGroupButton2.setVisibility(View.VISIBLE);
								radioGroupButton2.setChecked(true);
								payway = "3";
							}else {
								radioGroupButton2.setVisibility(View.GONE);
							}
						} else {
							bottom_bar.setVisibility(View.GONE);
							
							radioGroupButton0.setVisibility(View.GONE);
							radioGroupButton1.setVisibility(View.GONE);
							radioGroupButton2.setVisibility(View.GONE);
							payway = "0";
						}
						
						/*-----pictureurl-----*/
						String pictureurl="";
						// This picture value goes into a local variable, so the pictureurl field
						// used for sharing is not set in this mode.
						if (checkOrderTask.CHECK_ORDER_MAP.get("picture")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
							pictureurl=checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
						}
						ServiceDialog.setPicture(pictureurl, goods_image,ImageView.ScaleType.FIT_CENTER);
						
						/*----name--*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("name")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
							goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());
						}
						
						/*----- money -----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("money")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("money").equals("")&&checkOrderTask.CHECK_ORDER_MAP.get("money").toString().length()!=0&&Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString())>0) {
							// Numeric fields are parsed as float and truncated to int, and only
							// values above 0 are kept; "12.5" becomes 12, while a missing or zero
							// value leaves the previous number in place.
							money = (int)Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("money").toString());
						}
						
						/*----- 总需 -----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("price")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("price").equals("")&&checkOrderTask.CHECK_ORDER_MAP.get("price").toString().length()!=0&&Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString())>0) {
							// Same rule as money; without a positive price nTotal stays at its
							// previous value, initially 0, and that is what the label shows.
							nTotal = (int)Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString());
						}
						goods_price.setText(String.format(getResources().getString(R.string.the_total_required2), nTotal));
						
						/*----- 库存 -----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("surplus")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("surplus").equals("")&&checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString().length()!=0&&Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString())>0) {
							// Same rule again: a stock of "0" leaves nStock unchanged, which
							// starts at 0.
							nStock = (int)Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("surplus").toString());
						}
						remaining_number.setText(nStock+"");
						
						/*----- type -----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("type")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("type").equals("")&&checkOrderTask.CHECK_ORDER_MAP.get("type").toString().length()!=0&&Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("type").toString())>0) {
							// Only a positive value replaces the default type of 1.
							type = (int)Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("type").toString());
						}
						
						// With stock, the quantity resets to 1 and the bar follows paytype;
						// without stock, the quantity becomes 0 and the bar is hidden so no order
						// can be submitted.
						if (nStock>0) {
							nBuy = 1;
							if (pay_type == null || pay_type.equals("") || pay_type.length() == 0 || pay_type.equals("1")) {
								bottom_bar.setVisibility(View.GONE);
							} else {
								bottom_bar.setVisibility(View.VISIBLE);
							}
						}else{
							nBuy=0;
							bottom_bar.setVisibility(View.GONE);
						}
						
						// Refreshes the quantity and total labels from the values just parsed.
						setNumb(nBuy);
						
						/*-----bid-----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("bid")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")) {
							// Later submits use the server's bid rather than the one passed in.
							bid=checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
						}
					}
				} else {
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * ADDORDER request; the payway parameter hides the field, so the value captured at confirm
	 * time is used throughout the callback.
	 */
	public void submitOrdersTask(String bid, int count,final String payway) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("bid", bid);
		map.put("count", count);
		// The pay way is sent under the key "paytype", next to the count chosen with the quantity
		// buttons.
		map.put("paytype", payway);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ADDORDER");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(R.id.check_order_lay), json);
		checkOrderTask.execute(new TaskCallback() {
			public void onSucceed() {
				if (checkOrderTask.code == 1000) {
					if (!(checkOrderTask.CHECK_ORDER_MAP == null || checkOrderTask.CHECK_ORDER_MAP.equals(""))) {
						// A missing or non-positive price stops the flow with the
						// price_zero_submitted_invalid message, and no payment starts.
						if(checkOrderTask.CHECK_ORDER_MAP.get("price")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("price").equals("")&&Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("price").toString())>0){
							// The price is passed on to Pay as the server's original string, not
							// as the truncated int.
							String amount = checkOrderTask.CHECK_ORDER_MAP.get("price").toString();
							
							if(checkOrderTask.CHECK_ORDER_MAP.get("id")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")){
								// oid and ordercode are kept in fields because payWayTask, which
								// runs later from mHandler, reads them from there.
								oid=checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
							}
							
							if(checkOrderTask.CHECK_ORDER_MAP.get("order_code")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("order_code").equals("")){
								ordercode=checkOrderTask.CHECK_ORDER_MAP.get("order_code").toString();
							}
							
							String subject;
							String body;
							if (checkOrderTask.CHECK_ORDER_MAP.get("name")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
								subject=checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
							}else{
								// Used when the server sends no name; body always repeats the
								// subject.
								subject = "商品标题";
							}
							body = subject;
							
							String uid="";
							if (checkOrderTask.CHECK_ORDER_MAP.get("uid")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("uid").equals("")) {
								uid=checkOrderTask.CHECK_ORDER_MAP.get("uid").toString();
							}
							
							// Pay returns its result through mHandler, WXPay is given oid and
							// signals wxHandler, and gold payment calls GoldPay with the order
							// code; any other payway does nothing.
							if(payway.equals("1")){
								Pay pay = new Pay(MyPBCheckOrderActivity.this, mHandler, ordercode, subject, body, amount, uid,HttpURL.HTTP_LOGIN18);
								pay.toPay();
							}else if(payway.equals("2")){
								WXPay wxPay = new WXPay(MyPBCheckOrderActivity.this, oid, wxHandler, "ONEPAY",HttpURL.HTTP_LOGIN17);
								wxPay.toPay();
							}else if(payway.equals("3")){
								GoldPay(ordercode);
							}
						}else {
							Toast.makeText(MyPBCheckOrderActivity.this,
									getResources().getString(R.string.price_zero_submitted_invalid),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if(checkOrderTask.code == 1001){
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.orders_submitted_fail),
							Toast.LENGTH_SHORT).show();
				}else if(checkOrderTask.code == 1002){
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.the_sold_out),
							Toast.LENGTH_LONG).show();
				}else if(checkOrderTask.code == 1003){
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.inventory_not_enough),
							Toast.LENGTH_LONG).show();
				}
			}

			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this,
						getResources().getString(R.string.orders_submitted_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * PAYBYM request that pays the order by order code; only code 1000 closes the screen.
	 */
	public void GoldPay(String ordercode){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("ordercode", ordercode);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "PAYBYM");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this, (ViewGroup) findViewById(R.id.check_order_lay), json);
		checkOrderTask.execute(new TaskCallback() {
			public void onSucceed() {
				// Any other code, and also a failed request, shows the havenot_gold message and
				// leaves the screen open.
				if (checkOrderTask.code == 1000) {
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.order_submitted_successfully),
							Toast.LENGTH_SHORT).show();
					finish();
				} else{
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.havenot_gold),
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this,
						getResources().getString(R.string.havenot_gold),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * ALIPAY request that reports the raw result in data along with oid, ordercode and the payway
	 * field; it is only called from mHandler.
	 */
	public void payWayTask() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("oid", oid);
		map.put("ordercode", ordercode);
		map.put("data", data);
		map.put("paytype", payway);

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ALIPAY");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		// Sent to HttpURL.HTTP_ONEYUAN with a null parent view, and both callbacks are empty, so
		// the reply is ignored.
		PayWayTask payWayTask = new PayWayTask("", this, null, json,HttpURL.HTTP_ONEYUAN);
		payWayTask.execute(new TaskCallback() {
			public void onSucceed() {
			}

			public void onFailed() {
			}
		});
	}
	
	/*-----------地址接口-------------*/
	public void checkOrderAddressTask(String gbid) {
		// CHECKADDRESS request for address mode; it loads the item, the default address and the
		// share data used after submitting.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("bid", gbid);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "CHECKADDRESS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this,
				(ViewGroup) findViewById(R.id.check_order_lay), json);
		checkOrderTask.execute(new TaskCallback() {
			@SuppressWarnings("unchecked")
			public void onSucceed() {
				if (checkOrderTask.code == 1000) {
					if (!(checkOrderTask.CHECK_ORDER_MAP == null || checkOrderTask.CHECK_ORDER_MAP.equals(""))) {
						
						/*------地址--------*/
						if(checkOrderTask.CHECK_ORDER_MAP!=null&&checkOrderTask.CHECK_ORDER_MAP.get("address")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")){
							// The cast is unchecked; the address value is used as a
							// String-to-String map from here on.
							hashTreeMap=(LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");
						}
						
						// Views and aid are updated only when an address map exists, either from
						// this response or from an earlier onStart.
						if (hashTreeMap!=null&&!hashTreeMap.equals("")) {
							name.setText("\t"+hashTreeMap.get("receiver"));
							phone.setText("\t"+hashTreeMap.get("phone"));
							address.setText(hashTreeMap.get("address"));
							aid=hashTreeMap.get("aid");
						}
						
						/*-----pictureurl-----*/
						String picture="";
						if (checkOrderTask.CHECK_ORDER_MAP.get("picture")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("picture").equals("")) {
							picture = checkOrderTask.CHECK_ORDER_MAP.get("picture").toString();
							// The field is set only here, so sharing after ADDADDRESS is possible
							// only in address mode.
							pictureurl=picture;
						}
						ServiceDialog.setPicture(picture, goods_image,ImageView.ScaleType.FIT_CENTER);
						
						
						if (checkOrderTask.CHECK_ORDER_MAP.get("name")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("name").equals("")) {
							mShareContent = checkOrderTask.CHECK_ORDER_MAP.get("name").toString();
							goods_describe.setText(checkOrderTask.CHECK_ORDER_MAP.get("name").toString());
						}
						
						if (checkOrderTask.CHECK_ORDER_MAP.get("shareurl")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("shareurl").equals("")) {
							shareurl = checkOrderTask.CHECK_ORDER_MAP.get("shareurl").toString();
						}
						
						if (checkOrderTask.CHECK_ORDER_MAP.get("time")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("time").equals("")&&checkOrderTask.CHECK_ORDER_MAP.get("time").toString().length()!=0&&Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("time").toString())>0) {
							// A positive "time" is truncated to int and shown in the quantity
							// label; otherwise the label keeps its text.
							int nTime = (int)Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("time").toString());
							goods_num.setText(nTime+"");
						}
						
						/*-----bid-----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("bid")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("bid").equals("")) {
							// bid and id are stored for submitOrdersAddressTask, which receives
							// them as arguments at confirm time.
							bid=checkOrderTask.CHECK_ORDER_MAP.get("bid").toString();
						}
						
						/*-----id-----*/
						if (checkOrderTask.CHECK_ORDER_MAP.get("id")!=null&&!checkOrderTask.CHECK_ORDER_MAP.get("id").equals("")) {
							id=checkOrderTask.CHECK_ORDER_MAP.get("id").toString();
						}
					}
				} else {
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.failure),
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * ADDADDRESS request that sends bid, id, the chosen aid and the note text as description.
	 */
	public void submitOrdersAddressTask(String input,String bid,String id,String aid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mid", Constant.MID);
		map.put("token", Database.USER_MAP.get("token"));
		map.put("bid", bid);
		map.put("id", id);
		map.put("aid", aid);
		map.put("description", input);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "ADDADDRESS");
		hashMap.put("param", map);
		String json = JsonHelper.toJson(hashMap);
		
		final PBCheckOrderTask checkOrderTask = new PBCheckOrderTask("", this,
				(ViewGroup) findViewById(R.id.check_order_lay), json);
		checkOrderTask.execute(new TaskCallback() {
			public void onSucceed() {
				if (checkOrderTask.code == 1000) {
					
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.order_submitted_successfully),
							Toast.LENGTH_SHORT).show();
					
					// The share sheet opens only when the name, picture and share link from
					// CHECKADDRESS are all non-empty.
					if (mShareContent != null && !mShareContent.equals("") && pictureurl != null && !pictureurl.equals("") && shareurl != null && !shareurl.equals("")) {
						ShareUtil.initOnekeyShare(MyPBCheckOrderActivity.this,
								mShareContent, pictureurl, shareurl, false,null);
					}
					
					// Called right after starting the share, so the screen closes whether or not
					// sharing happened.
					finish();
					
				} else {
					Toast.makeText(MyPBCheckOrderActivity.this,
							getResources().getString(R.string.orders_submitted_fail),
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailed() {
				Toast.makeText(MyPBCheckOrderActivity.this,
						getResources().getString(R.string.orders_submitted_fail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
