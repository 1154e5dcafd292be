/*
 * Builds one row of a settings list with these parts: a left icon, a title, a subtitle shown
 * either in a read-only TextView or in an EditText, an optional small icon after the subtitle, and
 * a right-hand accessory image. The attribute constructor copies XML values into fields before
 * init inflates the row and applies them, so init always sees the final values. Setters later
 * update both the stored field and the child views. Touch interception hands touches on a disabled
 * subtitle EditText's area to the row itself.
 */
package com.ixnelin.h7.setting.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnelin.h7.R;
import com.ixnelin.h7.utils.AppUtils;

public class SettingItem extends RelativeLayout {
    @BindView(R.id.setting_item_title)
    TextView tv_title;//标题
    @BindView(R.id.setting_item_accessory)
    ImageView im_accessory;//右侧的图片
    @BindView(R.id.setting_item_icon)
    ImageView im_icon;//左侧的图片
    @BindView(R.id.setting_item_et_subtitle)
    EditText et_subtitle;//副标题
    @BindView(R.id.setting_item_subicon)
    ImageView im_subicon;//插入式的图片位于副标题的后面
    @BindView(R.id.setting_item_tv_subtitle)
    TextView tv_subtitle;//副标题

    private int subTitleTextLimit = 25;//输入限制的长度

    private String title = "";//标题
    private String subTitle = "";//副标题
    private int icon = 0;//左侧小图片
    /**
     * The blue arrow default only holds for the one-argument constructor. The attribute
     * constructor sets accessory to 0 when no accessory attribute is given, and init then
     * collapses the accessory.
     */
    private int accessory = R.drawable.icon_blue_leftarrow;//右侧的图标
    private int subicon = 0;//副标题的图标
    /**
     * With the one-argument constructor, both text colors stay 0, and init applies that 0 as the
     * text color.
     */
    private int subTitleTextColor;//副标题文字颜色
    private int titleTextColor;//标题文字颜色
    private boolean subtitleEditable = false;//副标题是否可编辑

    /**
     * 用于判断点击范围的区域
     */
    private Rect mTouchZoneRect = null;

    public SettingItem(Context context) {
        super(context);
        init(context);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numbers passed below are positions in the R.styleable.SettingItem array, so they
        // must match the attribute order of that declaration.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        // getString returns null for an unset attribute, so title and subTitle can become null
        // instead of the empty defaults.
        title = ta.getString(6);//标题
        subTitle = ta.getString(2);//副标题
        icon = ta.getResourceId(1, 0);//左侧图标
        accessory = ta.getResourceId(0, 0);//右侧图标
        subicon = ta.getResourceId(5, 0);//副标题图标
        //副标题编辑
        subtitleEditable = ta.getBoolean(3, false);
        subTitleTextColor = ta.getColor(4,
                getResources().getColor(R.color.colorGrayContent));

        titleTextColor = ta.getColor(7,
                getResources().getColor(R.color.black));
        // recycle must come after the last read; the TypedArray can't be used afterwards.
        ta.recycle();
        // init must run last, because it reads every field assigned above.
        init(context);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        tv_title.setText(title);
    }

    //是否需要输入中文
    public void setEtNeedChinese(boolean etNeedChinese){
        // A filter is only added when the flag is true; passing false does not remove one added
        // earlier.
        if (etNeedChinese)
            AppUtils.setEditTextInhibitInputSpeChat(et_subtitle);
    }
    //副标题文字监听
    public void setSubtitleTextWatcher(TextWatcher textWatcher){
        et_subtitle.addTextChangedListener(textWatcher);
    }

    public String getSubTitle() {
        // The EditText wins when it has text. If it is empty, the TextView's text is returned, so
        // a read-only row reports its TextView and a cleared editable row reports whatever the
        // TextView still holds.
        if (TextUtils.isEmpty(et_subtitle.getText())) return tv_subtitle.getText().toString();
        return et_subtitle.getText().toString();
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        // Only one of the two subtitle views receives the text, chosen by subtitleEditable, which
        // is only set in the constructor.
        if (subtitleEditable)
            et_subtitle.setText(subTitle);
        else
            tv_subtitle.setText(subTitle);
    }

    public void setTitleColor(int color)
    {
        tv_title.setTextColor(color);
    }

    @Override
    public void clearFocus() {
        // The EditText is cleared first, so it loses focus even when the row itself is not the
        // focused view.
        et_subtitle.clearFocus();
        super.clearFocus();
    }

    public void setSubTitleHint(String subTitle) {
        if (subtitleEditable)
            et_subtitle.setHint(subTitle);
        else
            tv_subtitle.setHint(subTitle);
    }

    public int getIcon() {
        return icon;
    }

    /**
     * 副标题图片的监听事件
     *
     * @param onClickListener 监听事件
     */
    public void setSubIconClickListener(OnClickListener onClickListener) {
        im_subicon.setOnClickListener(onClickListener);
    }

    /**
     * 右侧图标的监听事件
     *
     * @param listener 监听事件
     */
    public void setAccessoryClickListener(OnClickListener listener) {
        im_accessory.setOnClickListener(listener);
    }


    public void setIcon(int icon) {
        this.icon = icon;
        im_icon.setVisibility(VISIBLE);
        im_icon.setImageResource(icon);
    }

    public void setSubicon(int subicon) {
        this.subicon = subicon;
        // Unlike the Bitmap overload, this one also records the id in subicon, which getters and
        // toString report.
        im_subicon.setImageResource(subicon);
        subIconState();
    }

    /**
     * 副标题为引入图标的处理
     */
    private void subIconState() {
        // After this call an editable row's EditText stays hidden, and the subtitle is shown only
        // through tv_subtitle, placed left of the sub icon.
        im_subicon.setVisibility(VISIBLE);
        et_subtitle.setVisibility(GONE);
        // The cast to RelativeLayout.LayoutParams holds only while tv_subtitle's parent is a
        // RelativeLayout.
        LayoutParams layoutParams = (LayoutParams) tv_subtitle.getLayoutParams();
        layoutParams.addRule(LEFT_OF, R.id.setting_item_subicon);
        layoutParams.rightMargin = AppUtils.dip2px(getContext(), 5);
        tv_subtitle.setLayoutParams(layoutParams);
        tv_subtitle.setVisibility(VISIBLE);
    }

    public void setSubicon(Bitmap bitmap) {
        im_subicon.setImageBitmap(bitmap);
        subIconState();
    }

    public int getAccessory() {
        return accessory;
    }

    public void setAccessory(int accessory) {
        this.accessory = accessory;
        im_accessory.setImageResource(accessory);
    }

    @Override
    public String toString() {
        return "SettingItem{" +
                "subTitleTextLimit=" + subTitleTextLimit +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", icon=" + icon +
                ", accessory=" + accessory +
                ", subicon=" + subicon +
                ", subTitleTextColor=" + subTitleTextColor +
                ", subtitleEditable=" + subtitleEditable +
                '}';
    }

    public void setEnabled(boolean is_enable) {
        // Example: with accessory equal to icon_blue_leftarrow, setEnabled(false) shows the gray
        // arrow and a gray subtitle, but the accessory field still holds the blue id, so
        // setEnabled(true) restores the blue arrow and turns the subtitle black rather than back
        // to its XML color.
        super.setEnabled(is_enable);
        im_subicon.setEnabled(is_enable);
        im_accessory.setEnabled(is_enable);
        // Rows with accessory 0 keep their subtitle color on either call, and a custom accessory
        // image is never swapped.
        if (accessory != 0) {
            if (!is_enable) {
                setSubTitleTextColor(getResources().getColor(R.color.colorGrayContent));
                if (accessory == R.drawable.icon_blue_leftarrow)
                    im_accessory.setImageResource(R.drawable.icon_gray_leftarrow);
            } else {
                setSubTitleTextColor(getResources().getColor(R.color.black));
                if (accessory == R.drawable.icon_gray_leftarrow || accessory == R.drawable.icon_blue_leftarrow)
                    im_accessory.setImageResource(R.drawable.icon_blue_leftarrow);
            }
        }
    }

    private void init(Context context) {
        // Inflating with this row as root attaches the layout to the row and returns the row, so
        // the bind call fills the row's own fields.
        View view = inflate(context, R.layout.view_setting_item, this);
        ButterKnife.bind(view);

        // Without an icon, the icon is removed and the title's left margin set to 0, so the title
        // starts at the row's edge.
        if (icon == 0) {
            im_icon.setImageBitmap(null);
            im_icon.setVisibility(GONE);
            LayoutParams layoutParams = (LayoutParams) tv_title.getLayoutParams();
            layoutParams.leftMargin = 0;
            tv_title.setLayoutParams(layoutParams);
        } else {
            im_icon.setVisibility(VISIBLE);
            im_icon.setImageResource(icon);
        }

        // Without an accessory, the image keeps its visibility but takes zero width and padding.
        // The sub icon loses its right margin and the subtitle gets a margin from AppUtils.dip2px
        // of 20 instead.
        if (accessory == 0) {
            im_accessory.setImageBitmap(null);
            ViewGroup.LayoutParams accParam = im_accessory.getLayoutParams();
            accParam.width = 0;
            im_accessory.setPadding(0, 0, 0, 0);
            im_accessory.setLayoutParams(accParam);

            LayoutParams subicParam = (LayoutParams) im_subicon.getLayoutParams();
            subicParam.rightMargin = 0;
            im_subicon.setLayoutParams(subicParam);

            LayoutParams param = (LayoutParams) tv_subtitle.getLayoutParams();
            param.rightMargin = AppUtils.dip2px(getContext(), 20);
            tv_subtitle.setLayoutParams(param);
        } else {
            im_accessory.setImageResource(accessory);
        }

        if (subicon == 0) {
            im_subicon.setImageBitmap(null);
            im_subicon.setVisibility(GONE);
        } else {
            // setSubicon also runs subIconState, so a row with a sub icon hides the EditText even
            // when it is editable.
            setSubicon(subicon);
        }

        // A read-only row leaves the EditText disabled, which is the state onInterceptTouchEvent
        // checks before taking touches over its area.
        et_subtitle.setEnabled(subtitleEditable);

        tv_title.setText(title);
        tv_title.setTextColor(titleTextColor);

        // Exactly one subtitle view receives the text and color: the EditText when editable,
        // otherwise the TextView, with the EditText hidden.
        if (subtitleEditable) {
            et_subtitle.setText(subTitle);
            et_subtitle.setTextColor(subTitleTextColor);
            et_subtitle.setVisibility(VISIBLE);
        } else {
            et_subtitle.setVisibility(GONE);
            tv_subtitle.setText(subTitle);
            tv_subtitle.setTextColor(subTitleTextColor);
        }
    }

    /**
     * Both views get the color, so whichever one is visible shows it.
     */
    public void setSubTitleTextColor(int subTitleTextColor) {
        this.subTitleTextColor = subTitleTextColor;
        et_subtitle.setTextColor(this.subTitleTextColor);
        tv_subtitle.setTextColor(this.subTitleTextColor);
    }

    /**
     * 事件监听拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //判断点击范围
        if (!et_subtitle.isEnabled() && isInViewZone(et_subtitle, (int) ev.getRawX(), (int) ev.getRawY())) {
            // Returning true takes the whole gesture away from the children, so the row's own
            // touch handling receives it. Raw screen coordinates are used because the zone is
            // computed on screen.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 判断屏幕坐标是否在控件区域内
     *
     * @param view view
     * @param x    x
     * @param y    y
     * @return 是否在控件区域内
     */
    private boolean isInViewZone(View view, int x, int y) {
        if (mTouchZoneRect == null) {
            mTouchZoneRect = new Rect();
        }
        // The drawing rect supplies the size and the screen location shifts it. Example: a rect of
        // 0,0,300,60 at location 40,200 becomes 40,200,340,260, and a touch at 100,230 falls
        // inside it.
        view.getDrawingRect(mTouchZoneRect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mTouchZoneRect.left = location[0];
        mTouchZoneRect.top = location[1];
        mTouchZoneRect.right = mTouchZoneRect.right + location[0];
        mTouchZoneRect.bottom = mTouchZoneRect.bottom + location[1];
        return mTouchZoneRect.contains(x, y);
    }

}
