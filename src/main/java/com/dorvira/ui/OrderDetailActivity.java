/*
 * Shows one order's details from an Order passed as the serializable extra "order". onCreate
 * inflates the pay_out layout and sets up the custom action bar, then init binds the views, fills
 * the text and the product list, and picks which rows are visible from the order type and pay
 * status. onStart wires the action bar's back button to finish and sets the title. The
 * express-number row is the only view with this activity as its click listener, and a tap on it
 * opens the express detail screen with the shown number. init reads the order field, so it must
 * run after setContentView and after the order is read.
 */
package com.dorvira.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvira.adapter.ProductListAdapter;
import com.dorvira.entity.Order;

import java.math.BigDecimal;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{

	/***************查看订单编号的textview******************/
	private TextView olderNo;
	/***************查看订单金额的textview******************/
	private TextView tvOlderPrice;
    
	/***************联系人姓名******************/
	private TextView lianxiren;
	
	/***************联系人手机号码******************/
	private TextView lianxirenTel;
    
	/***************联系人家庭住址******************/
	private TextView lianxirenAddress;

	/***************订单金额的relativelayout******************/
	private RelativeLayout olderPriceRl;
	
	/***************查看订单支付状态的textview******************/
	private TextView tv_older_status;
	private RelativeLayout olderPayType;
	private TextView pay_type;
	private LinearLayout pay_type_ll;
	/**
	 * Rows whose visibility init switches by order type and pay status; a paid OT02 order hides
	 * both of them.
	 */
	private RelativeLayout isYinCangZhifubao,isYinCangCash;
	/**
	 * Hidden by init for every order except an OT02 order whose pay status is neither PS00 nor
	 * PS04, where it keeps the layout's setting.
	 */
	private ImageView queren;
	
	/***************查看的订单******************/
	private Order order;
	/****************查看订单类型的TextView******************/
	private TextView tvOlderType;
	/***************快递单号的TextView******************/
	private TextView tv_exp_no;
	/***************收件人姓名的TextView******************/
	private TextView tv_receivePeople;
	/***************收件人手机号码的TextView******************/
	private TextView receiveTel;
	/***************收件人家庭住址的TextView******************/
	private TextView receiveAddress;
	/***************快递物品的TextView******************/
	private TextView tv_exp_thing;
	/***************快递送件员的TextView******************/
	private TextView tv_sale_name;
	/***************快递送件员的Relativelayout******************/
	private RelativeLayout order_sale_Rl;

	/**
	 * Section heading, set to 寄件地址 for OT01 orders and to 联系方式 for every other type.
	 */
	private TextView exp_or_dryclean;
	
	/**
	 * Sender and receiver sections, made visible only for OT01; for other types init leaves them
	 * as the layout sets them.
	 */
	private LinearLayout exp_shoujian_ll;
	private LinearLayout receive_exp_ll;
	/**
	 * 快递单号RL
	 */
	private RelativeLayout orderExpRl;
	/**
	 * 快递物品的RL
	 */
	private RelativeLayout orderExpThingRl;
	/***************生成的订单干洗衣物的listview******************/
	private ListView dryCleanLv;
	//干洗订单的干洗衣物列表适配器
	private ProductListAdapter productListAdapter;
	
	private TextView orderIdDetail;
	
	private TextView yingshouPrice;
	
	private EditText shishouPrice;
	
	private Button queding;
	private ImageView confirmAlipay;
	
	private ImageView confirmCash;
	
	private TextView lanxiTel;
	private ProgressDialog pd;
	private ActionBar actionBar;
	
	private ImageView iv_back;
	private TextView iv_zhuce_btn;
	private TextView action_title;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_out);
        initCustomActionBar();
        Bundle bundle = getIntent().getExtras();
	     // Without extras, init and addListeners are skipped, so the view fields stay null and the
	     // express row gets no click listener.
	     if (bundle != null) {
	    	 /************************获得的订单************************/
	    	  order = (Order)bundle.getSerializable("order");
			  // init must come before addListeners, because addListeners uses orderExpRl, which
			  // init looks up.
			  init();
			  addListeners();
	     }
    }
    private void addListeners() {
    	orderExpRl.setOnClickListener(this);
		
	}
	private void initCustomActionBar() {
		actionBar = getActionBar();
		if (actionBar != null) {
			// DISPLAY_SHOW_CUSTOM as the only display option swaps the title and home parts for
			// R.layout.actionbar_layout, whose views onStart looks up.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.actionbar_layout);
		}
	}
	
	
	
	 @Override
    protected void onStart() {
    	super.onStart();
    	// This runs on each start, so the views are looked up again and the back listener is reset
    	// each time the activity returns to the front; it relies on the custom view set in
    	// initCustomActionBar.
    	iv_back = (ImageView)actionBar.getCustomView().findViewById(R.id.iv_back);
    	iv_back.setVisibility(View.VISIBLE);
    	iv_zhuce_btn = (TextView)actionBar.getCustomView().findViewById(R.id.iv_zhuce_btn);
    	// INVISIBLE keeps the button's space in the action bar layout, unlike GONE.
    	iv_zhuce_btn.setVisibility(View.INVISIBLE);
    	action_title = (TextView)actionBar.getCustomView().findViewById(R.id.action_title);
    	action_title.setText("订单详情"); 
    	iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    
}
    
    
	public void init(){
		olderNo = (TextView)findViewById(R.id.olderNo);
	    tvOlderPrice = (TextView)findViewById(R.id.tvOlderPrice);
	    lianxiren = (TextView)findViewById(R.id.lianxiren);
	    lianxirenTel = (TextView)findViewById(R.id.lianxirenTel);
	    lianxirenAddress = (TextView)findViewById(R.id.lianxirenAddress);
	    olderPriceRl = (RelativeLayout)findViewById(R.id.olderPriceRl);
	    tv_older_status = (TextView)findViewById(R.id.tv_older_status);
        olderPayType = (RelativeLayout)findViewById(R.id.olderPayType);
        pay_type = (TextView)findViewById(R.id.tvPayType);
        pay_type_ll = (LinearLayout)findViewById(R.id.pay_type_ll);
        exp_shoujian_ll = (LinearLayout)findViewById(R.id.exp_shoujian_ll);
        receive_exp_ll = (LinearLayout)findViewById(R.id.receive_exp_ll);
        isYinCangZhifubao = (RelativeLayout)findViewById(R.id.isYinCangZhifubao);
        isYinCangCash = (RelativeLayout)findViewById(R.id.isYinCangCash);
        orderExpRl = (RelativeLayout)findViewById(R.id.orderExpRl);
        orderExpThingRl = (RelativeLayout)findViewById(R.id.orderExpThingRl);
        order_sale_Rl = (RelativeLayout)findViewById(R.id.order_sale_Rl);
        queren = (ImageView)findViewById(R.id.queren);
        confirmAlipay = (ImageView)findViewById(R.id.confirmAlipay);
        confirmCash = (ImageView)findViewById(R.id.confirmCash);
       
        /**
         * 设置订单类型
         */
        tvOlderType = (TextView)findViewById(R.id.tvOlderType);
        tv_exp_no = (TextView)findViewById(R.id.tv_exp_no);
        tv_receivePeople = (TextView)findViewById(R.id.tv_receivePeople);
        receiveTel = (TextView)findViewById(R.id.receiveTel);
        receiveAddress = (TextView)findViewById(R.id.receiveAddress);
        tv_exp_thing = (TextView)findViewById(R.id.tv_exp_thing);
        tv_sale_name = (TextView)findViewById(R.id.tv_sale_name);
        exp_or_dryclean = (TextView)findViewById(R.id.exp_or_dryclean);
        // The adapter gets the order's product list, but the list view that shows it is visible
        // only for OT02 orders.
        productListAdapter = new ProductListAdapter(this, order.getProductList());
        
        /**
         * 生成订单的dryCleanLv的listview
         */
        dryCleanLv = (ListView) findViewById(R.id.dryCleanLv);
        /************************适配器适配订单详情*****************************/
        dryCleanLv.setAdapter(productListAdapter);
       
        // orderType must be non-null, since equals is called on it. The two checks below differ:
        // the first tests OT01 for labels and express rows, the second tests OT02 for the pay rows
        // and the list. An order of any third type therefore gets the 干洗 labels but the non-OT02
        // pay handling, with its product list hidden.
        String orderType = order.getOrderType();
        
        /************************设置订单类型********************************/
        if (orderType.equals("OT01")) {
        	tvOlderType.setText("快递");
        	orderExpRl.setVisibility(View.VISIBLE);
        	orderExpThingRl.setVisibility(View.VISIBLE);
        	order_sale_Rl.setVisibility(View.VISIBLE);
        	exp_shoujian_ll.setVisibility(View.VISIBLE);
        	receive_exp_ll.setVisibility(View.VISIBLE);
        	tv_exp_no.setText(order.getExpressNumber());
        	tv_exp_thing.setText(order.getGoodsName());
        	tv_sale_name.setText(order.getSaleUserName());
        	tv_receivePeople.setText(order.getReceiveName());
        	receiveTel.setText(order.getReceivePhone());
        	receiveAddress.setText(order.getReceiveAdress());
        	exp_or_dryclean.setText("寄件地址");	
		}else {
			// Hides only the express rows; the sender and receiver sections are not touched here.
			tvOlderType.setText("干洗");
			orderExpRl.setVisibility(View.GONE);
			orderExpThingRl.setVisibility(View.GONE);
			order_sale_Rl.setVisibility(View.GONE);
			exp_or_dryclean.setText("联系方式");	
		}
        
        /**
		 * 设置订单支付方式
		 */
		/******************订单支付方式的  pay_type  这个Textview************************/
		if("PC01".equals(order.getPayChannel()))
		{
			// The literal sits on the left of equals, so a null pay channel falls to the last case
			// and shows 无. The pay text is set even where pay_type_ll is hidden later.
			pay_type.setText("现金");
			
		}else if("PC02".equals(order.getPayChannel()))
		{
			pay_type.setText("支付宝");
			
		}else
		{
			pay_type.setText("无");
		}
		
        // For OT02, only PS00 and PS04 are handled; any other status leaves the status text and
        // pay rows as the layout has them, while the product list is still shown.
        if(orderType.equals("OT02"))
        {
        	/***************************未支付状态*********************************/
        	if(order.getPayStatus().equals("PS00"))
        	{
        		// Unpaid OT02 order: the pay rows, the salesperson row and queren are hidden, and
        		// the status shows in red. getPayStatus must be non-null, as equals is called on
        		// it.
        		pay_type_ll.setVisibility(View.GONE);
        		isYinCangZhifubao.setVisibility(View.GONE);
        		order_sale_Rl.setVisibility(View.GONE);
        		queren.setVisibility(View.GONE);
			    tv_older_status.setText("未支付");
			    tv_older_status.setTextColor(Color.parseColor("#ff0000"));
			    
			    /************************现金支付**************************/
	        	if("PC01".equals(order.getPayChannel()))
	        	{
	        		pay_type_ll.setVisibility(View.GONE);
	        		
	        	}
			    
			}
        	if(order.getPayStatus().equals("PS04"))
        	{
			    // Paid OT02 order: both payment rows and queren are hidden, and the status shows
			    // in green.
			    pay_type_ll.setVisibility(View.GONE);
			    isYinCangZhifubao.setVisibility(View.GONE);
			    isYinCangCash.setVisibility(View.GONE);
			    queren.setVisibility(View.GONE);
        		
        		tv_older_status.setText("已支付");
  			    tv_older_status.setTextColor(Color.parseColor("#00bc70"));
        	}
        	
        	dryCleanLv.setVisibility(View.VISIBLE);
        	
        } else{
        	
        	// These rows are hidden for every non-OT02 order before the status checks run.
        	pay_type_ll.setVisibility(View.GONE);
        	isYinCangCash.setVisibility(View.GONE);
        	
		    /**************************确认支付***************************/
        	queren.setVisibility(View.GONE);
		    if(order.getPayStatus().equals("PS00"))
		    {
		    	tv_older_status.setText("未支付");
				tv_older_status.setTextColor(Color.parseColor("#ff0000"));
				// Only an unpaid non-OT02 order shows the isYinCangZhifubao row; a paid one hides
				// it, and any other status leaves it as the layout sets it.
				isYinCangZhifubao.setVisibility(View.VISIBLE);
		    }
		    if(order.getPayStatus().equals("PS04"))
		    {
			    tv_older_status.setText("已支付");
			    tv_older_status.setTextColor(Color.parseColor("#00bc70"));
			    isYinCangZhifubao.setVisibility(View.GONE);
        	}
		    dryCleanLv.setVisibility(View.GONE);
        	
        }
        olderNo.setText(order.getOrderId());
        
        // The amount string must parse as a decimal, and null or non-numeric text throws here.
        // Trailing zeros are dropped, fraction kept: "12.80" shows as 12.8元, "12.00" as 12元.
        BigDecimal decal = new BigDecimal(order.getOrderAmount());
        tvOlderPrice.setText(decal.stripTrailingZeros().toPlainString()+"元");	
        // The sender's name, phone and address fill the contact rows for every order type.
        lianxiren.setText(order.getSendName());
        lianxirenTel.setText(order.getSendPhone());
        lianxirenAddress.setText(order.getSendAdress());
	}

	/**
	 * Only orderExpRl is registered with this listener, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v) {
		String expNo = (String) tv_exp_no.getText();
		// The number is read back from the row's text as set in init. An empty number opens
		// nothing; otherwise it is passed under the key expNo to ExpDetailActivity through
		// toActivity.
		if(expNo != null && !expNo.equals(""))
		{
			Bundle bun = new Bundle();
			bun.putString("expNo",expNo);
			toActivity(this, ExpDetailActivity.class, bun);
		}
				
	}
    
    

}
