/*
 * Shows a purchase screen for a VIP membership and, when opened with a nonzero program id, for one
 * training program as well. initPage reads the id from the launch bundle, loads the program and
 * its product, fetches the featured product list if the cache is empty, and subscribes to user
 * state updates; each of these paths ends in reloadController. onControllerReady picks the
 * VIP-only or two-tab layout, sorts the cached products by price into up to three membership
 * slots, and binds the program card once both product and program are set. Tab clicks swap the
 * visible content, and each buy card opens payment for its single product.
 */
package com.talrizo.osyg.module.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.product.cache.ProductCache;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.model.ProductItem;
import com.talrizo.core.model.Program;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProductListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Activity that keeps its bound views plus the selected program and product as instance state, and
 * listens on EventDispatcher so that a change in user state reloads the page with fresh labels and
 * prices.
 */
@BindLayout(R.layout.vip_pay)
public final class PayActivity extends BaseActivityPh implements EventDispatcher.EventListener {

    /**
     * Bundle key under which initPage expects the program id; the static block assigns the same
     * literal again, and both getProgramIdKey accessors return it, so code that builds the launch
     * bundle can take the key from there.
     */
    private static String programIdKey = "keyProgramId";

    /**
     * Holder instance created in the static block; its only method forwards to the static
     * getProgramIdKey.
     */
    public static final Companion Companion;


    /**
     * Container of the program purchase content; shown in the two-tab layout and by the program
     * tab, hidden in VIP-only mode and by the VIP tab.
     */
    @BindView(R.id.payProgramView)
    private View payProgramView;

    public final View getPayProgramView() {
        return this.payProgramView;
    }

    public final void setPayProgramView(View payProgramView) {
        this.payProgramView = payProgramView;
    }


    /**
     * Container of the membership cards, the counterpart of payProgramView: onControllerReady and
     * both tab handlers always give these two opposite visibility.
     */
    @BindView(R.id.payVipView)
    private View payVipView;

    public final View getPayVipView() {
        return this.payVipView;
    }

    public final void setPayVipView(View payVipView) {
        this.payVipView = payVipView;
    }


    /**
     * Card for the cheapest cached product, slot 0; bindOneMonthItem hides it when no product has
     * that rank and sets its click listener otherwise.
     */
    @BindView(R.id.buyItem0)
    private View buyItem0;

    public final View getBuyItem0() {
        return this.buyItem0;
    }

    public final void setBuyItem0(View view) {
        this.buyItem0 = view;
    }



    /**
     * Card for the second cheapest product, slot 1, bound by bindSixMonthItem.
     */
    @BindView(R.id.buyItem1)
    private View buyItem1;

    public final View getBuyItem1() {
        return this.buyItem1;
    }

    public final void setBuyItem1(View view) {
        this.buyItem1 = view;
    }



    /**
     * Product for the program in programId, taken from the first entry of the fetchProductsByIds
     * result; it stays null until that request succeeds, and while it is null the program card is
     * not bound.
     */
    private ProductItem product;

    public final ProductItem getProduct() {
        return this.product;
    }

    public final void setProduct(ProductItem value) {
        this.product = value;
    }


    /**
     * Program read synchronously from TrainPlanManager in loadProgram before the product request
     * goes out; onControllerReady binds the program card only when this and product are both
     * non-null.
     */
    private Program program;

    public final Program getProgram() {
        return this.program;
    }

    public final void setProgram(Program value) {
        this.program = value;
    }



    /**
     * Clickable program card; bindProgram hides it when given no product and otherwise attaches
     * the payment click.
     */
    @BindView(R.id.buyProgramItem)
    private View buyProgramItem;

    public final View getBuyProgramItem() {
        return this.buyProgramItem;
    }

    public final void setBuyProgramItem(View view) {
        this.buyProgramItem = view;
    }


    /**
     * Program image, set from the photo that findSuitablePhoto returns for the sizes 670 and 503.
     */
    @BindView(R.id.program_photo)
    private LazyLoadingImageView programPhoto;

    public final LazyLoadingImageView getProgramPhoto() {
        return this.programPhoto;
    }

    public final void setProgramPhoto(LazyLoadingImageView view) {
        this.programPhoto = view;
    }



    /**
     * Program title and subtitle texts; bindProgram passes null to both when no program is given.
     */
    @BindView(R.id.program_title)
    private TextView programTitle;

    public final TextView getProgramTitle() {
        return this.programTitle;
    }

    public final void setProgramTitle(TextView view) {
        this.programTitle = view;
    }



    @BindView(R.id.program_subTitle)
    private TextView programSubTitle;

    public final TextView getProgramSubTitle() {
        return this.programSubTitle;
    }

    public final void setProgramSubTitle(TextView view) {
        this.programSubTitle = view;
    }



    /**
     * Fixed price of the program product, shown with a ¥ prefix and without a struck list price.
     */
    @BindView(R.id.programPrice)
    private TextView programPrice;

    public final TextView getProgramPrice() {
        return this.programPrice;
    }

    public final void setProgramPrice(TextView view) {
        this.programPrice = view;
    }




    /**
     * Slot 0 texts: price0 shows the fixed price, duration0 the product name, priceOrig0 the
     * struck list price and desc0 the promotion text; slots 1 and 2 use the same layout with their
     * own suffix.
     */
    @BindView(R.id.price0)
    private TextView price0;

    public final TextView getPrice0() {
        return this.price0;
    }

    public final void setPrice0(TextView view) {
        this.price0 = view;
    }


    @BindView(R.id.duration0)
    private TextView duration0;

    public final TextView getDuration0() {
        return this.duration0;
    }

    public final void setDuration0(TextView view) {
        this.duration0 = view;
    }


    @BindView(R.id.price1)
    private TextView price1;

    public final TextView getPrice1() {
        return this.price1;
    }

    public final void setPrice1(TextView view) {
        this.price1 = view;
    }


    @BindView(R.id.duration1)
    private TextView duration1;

    public final TextView getDuration1() {
        return this.duration1;
    }

    public final void setDuration1(TextView view) {
        this.duration1 = view;
    }



    /**
     * List price of slot 0, shown only when the fixed price is lower; priceOrig0Title copies its
     * visibility in bindOneMonthItem.
     */
    @BindView(R.id.priceOrig0)
    private TextView priceOrig0;

    public final TextView getPriceOrig0() {
        return this.priceOrig0;
    }

    public final void setPriceOrig0(TextView view) {
        this.priceOrig0 = view;
    }


    @BindView(R.id.priceOrig0Title)
    private TextView priceOrig0Title;

    public final TextView getPriceOrig0Title() {
        return this.priceOrig0Title;
    }

    public final void setPriceOrig0Title(TextView view) {
        this.priceOrig0Title = view;
    }


    @BindView(R.id.priceOrig1)
    private TextView priceOrig1;

    public final TextView getPriceOrig1() {
        return this.priceOrig1;
    }

    public final void setPriceOrig1(TextView view) {
        this.priceOrig1 = view;
    }


    @BindView(R.id.priceOrig1Title)
    private TextView priceOrig1Title;

    public final TextView getPriceOrig1Title() {
        return this.priceOrig1Title;
    }

    public final void setPriceOrig1Title(TextView view) {
        this.priceOrig1Title = view;
    }



    @BindView(R.id.desc0)
    private TextView desc0;

    public final TextView getDesc0() {
        return this.desc0;
    }

    public final void setDesc0(TextView view) {
        this.desc0 = view;
    }


    @BindView(R.id.desc1)
    private TextView desc1;

    public final TextView getDesc1() {
        return this.desc1;
    }

    public final void setDesc1(TextView view) {
        this.desc1 = view;
    }



    /**
     * Indicator images of the three slots; each bind method hides its indicator whenever it binds
     * a product.
     */
    @BindView(R.id.indicator0)
    private LazyLoadingImageView indicator0;

    public final LazyLoadingImageView getIndicator0() {
        return this.indicator0;
    }

    public final void setIndicator0(LazyLoadingImageView view) {
        this.indicator0 = view;
    }


    @BindView(R.id.indicator1)
    private LazyLoadingImageView indicator1;

    public final LazyLoadingImageView getIndicator1() {
        return this.indicator1;
    }

    public final void setIndicator1(LazyLoadingImageView view) {
        this.indicator1 = view;
    }



    /**
     * Tab header for the program purchase; clicking it runs onProgramTabClicked, and
     * onControllerReady hides it in VIP-only mode.
     */
    @BindView(R.id.programTab)
    private View programTab;

    public final View getProgramTab() {
        return this.programTab;
    }

    public final void setProgramTab(View programTab) {
        this.programTab = programTab;
    }


    /**
     * Underline under the selected tab; programTabLine and vipTabLine are toggled only by the two
     * tab handlers, never by onControllerReady.
     */
    @BindView(R.id.programTabLine)
    private View programTabLine;

    public final View getProgramTabLine() {
        return this.programTabLine;
    }

    public final void setProgramTabLine(View programTabLine) {
        this.programTabLine = programTabLine;
    }


    /**
     * Tab header for the membership purchase, shown only in the two-tab layout; clicking it runs
     * onVipTabClicked.
     */
    @BindView(R.id.vipTab)
    private View vipTab;

    public final View getVipTab() {
        return this.vipTab;
    }

    public final void setVipTitle(View vipTab) {
        this.vipTab = vipTab;
    }


    @BindView(R.id.vipTabLine)
    private View vipTabLine;

    public final View getVipTabLine() {
        return this.vipTabLine;
    }

    public final void setVipTabLine(View vipTabLine) {
        this.vipTabLine = vipTabLine;
    }



    /**
     * Header image of the membership view, shown and hidden together with payVipView.
     */
    @BindView(R.id.vipBg)
    private ImageView vipBg;

    public final ImageView getVipBg() {
        return this.vipBg;
    }

    public final void setVipBg(ImageView vipBg) {
        this.vipBg = vipBg;
    }


    /**
     * Membership title; onControllerReady hides it in both layouts yet still sets its text from
     * the VIP flag.
     */
    @BindView(R.id.title)
    private TextView title;

    public final TextView getTitleView() {
        return this.title;
    }

    public final void setTitleView(TextView title) {
        this.title = title;
    }


    @BindView(R.id.subTitle)
    private TextView subTitle;

    public final TextView getSubTitle() {
        return this.subTitle;
    }

    public final void setSubTitle(TextView subTitle) {
        this.subTitle = subTitle;
    }


    /**
     * Membership title that receives the same VIP-dependent text as title.
     */
    @BindView(R.id.singleVipTitle)
    private TextView singleVipTitle;

    public final TextView getSingleVipTitle() {
        return this.singleVipTitle;
    }

    public final void setSingleVipTitle(TextView singleVipTitle) {
        this.singleVipTitle = singleVipTitle;
    }


    /**
     * Membership description, visible only in the VIP-only layout.
     */
    @BindView(R.id.vipDesc)
    private TextView vipDesc;

    public final TextView getVipDesc() {
        return this.vipDesc;
    }

    public final void setVipDesc(TextView vipDesc) {
        this.vipDesc = vipDesc;
    }


    /**
     * onControllerReady sets this view to GONE in both layouts.
     */
    @BindView(R.id.singleVipTab)
    private View singleVipTab;

    public final View getSingleVipTab() {
        return this.singleVipTab;
    }

    public final void setSingleVipTab(View singleVipTab) {
        this.singleVipTab = singleVipTab;
    }


    /**
     * Card for the third cheapest product, slot 2, bound by bindOneYearItem; products beyond the
     * third rank get no card.
     */
    @BindView(R.id.buyItem2)
    private View buyItem2;

    public final View getBuyItem2() {
        return this.buyItem2;
    }

    public final void setBuyItem2(View view) {
        this.buyItem2 = view;
    }


    @BindView(R.id.indicator2)
    private LazyLoadingImageView indicator2;

    public final LazyLoadingImageView getIndicator2() {
        return this.indicator2;
    }

    public final void setIndicator2(LazyLoadingImageView view) {
        this.indicator2 = view;
    }


    @BindView(R.id.price2)
    private TextView price2;

    public final TextView getPrice2() {
        return this.price2;
    }

    public final void setPrice2(TextView view) {
        this.price2 = view;
    }


    @BindView(R.id.duration2)
    private TextView duration2;

    public final TextView getDuration2() {
        return this.duration2;
    }

    public final void setDuration2(TextView view) {
        this.duration2 = view;
    }


    /**
     * Its selected state marks the active tab; loadProgram's callback selects it, and the tab
     * handlers switch it opposite to vipTabTitle.
     */
    @BindView(R.id.programTabTitle)
    private View programTabTitle;

    public final View getProgramTabTitle() {
        return this.programTabTitle;
    }

    public final void setProgramTabTitle(View view) {
        this.programTabTitle = view;
    }


    @BindView(R.id.priceOrig2)
    private TextView priceOrig2;

    public final TextView getPriceOrig2() {
        return this.priceOrig2;
    }

    public final void setPriceOrig2(TextView view) {
        this.priceOrig2 = view;
    }


    @BindView(R.id.priceOrig2Title)
    private TextView priceOrig2Title;

    public final TextView getPriceOrig2Title() {
        return this.priceOrig2Title;
    }

    public final void setPriceOrig2Title(TextView view) {
        this.priceOrig2Title = view;
    }


    @BindView(R.id.vipTabTitle)
    private View vipTabTitle;

    public final View getVipTabTitle() {
        return this.vipTabTitle;
    }

    public final void setVipTabTitle(View vipTabTitle) {
        this.vipTabTitle = vipTabTitle;
    }


    @BindView(R.id.desc2)
    private TextView desc2;

    public final TextView getDesc2() {
        return this.desc2;
    }

    public final void setDesc2(TextView view) {
        this.desc2 = view;
    }


    /**
     * Program shown beside the membership; 0, the default and the value kept when the bundle has
     * no id, selects the VIP-only layout in onControllerReady, while any other value, including a
     * null set through setProgramId, selects the two-tab layout.
     */
    private Integer programId = 0;

    public final Integer getProgramId() {
        return this.programId;
    }

    public final void setProgramId(Integer programId) {
        this.programId = programId;
    }

    @Override
    protected void initPage(Bundle args) {
        // Bundle.getInt returns 0 for a missing key, so a launch without a program id takes the
        // reload branch.
        int num = args.getInt(programIdKey);
        if (num != 0) {
            this.programId = num;
            // loadProgram refreshes the page itself once its product request succeeds, so this
            // branch calls no reload.
            loadProgram(num);
        } else {
            // Without a program only the membership cards are needed, and they come from the
            // product cache.
            reload();
        }

        ProductCache productManager = ProductCache.getInstance();
        // Membership slots are filled from the cached ordered products, so an empty cache triggers
        // one fetch of the featured list; a successful fetch refreshes the page so the slots can
        // be bound, and a failure only shows the error.
        if (productManager.getOrderedProducts().size() == 0) {
            ProductCache.getInstance().fetchFeaturedPrograms(getContext(), new RequestSender.TypedCallback<ProductListResult>() {
                @Override
                public final void onTypedResponse(Request request, Response response, ProductListResult result) {
                    BaseResult baseResult = result;
                    if (BaseResult.isSuccess(baseResult)) {
                        refreshPage(PayActivity.this);
                    } else {
                        UiUtil.showError(getContext(), baseResult);
                    }
                }
            });
        }
        // Registering here makes onEvent reload the page when the user's state changes, so the
        // VIP-dependent title text is recomputed.
        EventDispatcher.getInstance().register(this, "NOTIFICATION_USER_STATE_UPDATE");
    }

    /**
     * Static entry used from the anonymous callbacks; it calls reloadController on the given
     * activity.
     */
    public static final void refreshPage(PayActivity activity) {
        activity.reloadController();
    }

    /**
     * Public alias of reloadController, used by initPage when no program id is given.
     */
    public final void reload() {
        reloadController();
    }


    /**
     * Reads the program locally at once, then requests its product by the same id as a one-element
     * list; the page is refreshed only after a successful response, so bindProgram sees program
     * and product together.
     */
    public final void loadProgram(int programId) {
        program = TrainPlanManager.getInstance().getProgram(programId);
        ProductCache.getInstance().fetchProductsByIds(getContext(), Arrays.asList(programId), new RequestSender.TypedCallback<ProductListResult>() {
            @Override
            public final void onTypedResponse(Request request, Response response, ProductListResult result) {

                // Selects the program tab title on any response, success or error, since the
                // two-tab layout opens with the program content shown.
                View tabTitle = getProgramTabTitle();
                if (tabTitle != null) {
                    tabTitle.setSelected(true);
                }

                BaseResult baseResult = result;
                // On failure product keeps its previous value and the error is shown, so the
                // program card stays unbound.
                if (BaseResult.isSuccess(baseResult)) {
                    PayActivity payActivity = PayActivity.this;
                    // Takes the first product of the list, or none when the list is empty.
                    payActivity.setProduct(result.getProducts().isEmpty() ? null : (ProductItem) result.getProducts().get(0));
                    refreshPage(PayActivity.this);
                } else {
                    UiUtil.showError(getContext(), baseResult);
                }

            }
        });
    }


    /**
     * Performs the whole page binding in a fixed order: layout mode from programId, labels from
     * the VIP flag, membership slots from the cached products, and finally the program card.
     */
    @Override
    protected void onControllerReady(ModelObservable controller) {
        Integer num = this.programId;
        // a program id of 0 opens the page for the VIP membership only
        if (num != null && num.intValue() == 0) {
            View view = this.singleVipTab;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            view = this.payVipView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            ImageView imageView = this.vipBg;
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
            view = this.vipTab;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            view = this.programTab;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            TextView textView = this.title;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            view = this.payProgramView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            textView = this.vipDesc;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any nonzero or null id shows both tabs, with the program content visible and the
            // membership content and header hidden until the VIP tab is clicked.
            View view = this.singleVipTab;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            view = this.payVipView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            ImageView imageView2 = this.vipBg;
            if (imageView2 != null) {
                imageView2.setVisibility(View.GONE);
            }
            view = this.vipTab;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            view = this.programTab;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            TextView textView = this.title;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            view = this.payProgramView;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            textView = this.vipDesc;
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
        // The VIP flag chooses between the two label texts for title and singleVipTitle: the first
        // for a user who already has VIP, the second otherwise.
        boolean isVip = UserManager.getInstance().isVip();
        TextView textView = this.title;
        if (textView != null) {
            textView.setText(isVip ? "续费会员" : "开通会员");
        }
        textView = this.singleVipTitle;
        if (textView != null) {
            textView.setText(isVip ? "续费会员" : "开通会员");
        }
        // The subtitle text is fixed and does not depend on the VIP flag.
        textView = this.subTitle;
        if (textView != null) {
            textView.setText("开通会员获得全部瑜伽课程\n更多课程持续更新中！");
        }
        ProductCache productManager = ProductCache.getInstance();
        List<ProductItem> orderedProducts = productManager.getOrderedProducts();
        // This sorts the list in ascending price order. Slots are filled by price rank, not by duration. For example, prices 30, 168
        // and 298 fill the one month, six month and one year slots in that order. Missing ranks
        // hide their slots.
        Collections.sort(orderedProducts, PriceComparator.INSTANCE);
        // Each rank is read only when the list is long enough; with two cached products, indices 0
        // and 1 are bound and the third call receives null.
        ProductItem productItem = (orderedProducts.size() > 0) ? (ProductItem) orderedProducts.get(0) : null;
        bindOneMonthItem(productItem);
        productItem = (orderedProducts.size() > 1) ? (ProductItem) orderedProducts.get(1) : null;
        bindSixMonthItem(productItem);
        productItem = (orderedProducts.size() > 2) ? (ProductItem) orderedProducts.get(2) : null;
        bindOneYearItem(productItem);
        // loadProgram is not called in VIP-only mode, so product normally stays null there and the
        // program card is skipped.
        if (product != null && program != null) {
            bindProgram(product, program);
        }
    }

    /**
     * Fills the program card from the product's fixed price and the program's title, subtitle and
     * photo, then makes a click open payment for that one product. A null product hides the card
     * and returns before anything else is set; a null program passes null to the texts and the
     * photo.
     */
    public final void bindProgram(ProductItem product, Program program) {
        if (product == null) {
            View view = this.buyProgramItem;
            if (view != null) {
                view.setVisibility(View.GONE);
                return;
            }

            return;
        }
        View view2 = this.buyProgramItem;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        // The card shows only the fixed price; unlike the membership slots, it has no struck list
        // price to compare against.
        BigDecimal priceFixed = ProductItem.getPriceFixed(product);

        TextView priceTv = this.programPrice;
        if (priceTv != null) {
            priceTv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(priceFixed)));
        }
        TextView nameTv = this.programTitle;
        if (nameTv != null) {
            String str;
            if (program != null) {
                str = program.getTitle();
            } else {
                str = null;
            }
            nameTv.setText((CharSequence) str);
        }
        LazyLoadingImageView programPhoto = this.programPhoto;
        if (programPhoto != null) {
            programPhoto.setImageLarge(program != null ? program.findSuitablePhoto(670, 503) : null);
        }
        TextView subtitleTv = this.programSubTitle;
        if (subtitleTv != null) {
            String str2;
            if (program != null) {
                str2 = program.getSubtitle();
            } else {
                str2 = null;
            }
            subtitleTv.setText((CharSequence) str2);
        }
        View item = this.buyProgramItem;
        if (item != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The product goes to the payment flow as a one-element list with the same
                    // final argument 0 that the three membership cards use.
                    AppNavigator.openPayWay(asActivityCallback(), Arrays.asList(product), 0);
                    Analytics.logEventSimple("click_program_buy");
                }
            });
        }
    }


    /**
     * Static holder whose private constructor allows only the instance made in the static block.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getProgramIdKey() {
            return PayActivity.getProgramIdKey();
        }
    }


    /**
     * Returns the bundle key that initPage reads the program id from.
     */
    public static final String getProgramIdKey() {
        return PayActivity.programIdKey;
    }


    /**
     * Builds the agreement page address from the current server's base plus a fixed path and opens
     * it through AppNavigator; onVipProtocolClicked builds the same address and logs the same
     * event name.
     */
    @BindClick(R.id.programProtocol)
    public final void onProgramProtocolClicked(View view) {
        String programUrl = ServerManager.getInstance().getCurrentServer().getBase().toString() + "/client/agreementVip.html";
        AppNavigator.openWebViewByUrl(asActivityCallback(), programUrl);
        Analytics.logEventSimple("click_vip_buy_protocol");
    }

    /**
     * Switches to the program tab: its title is selected and underlined, the membership content
     * and header image are hidden, and the program content is shown; onVipTabClicked sets each of
     * these views to the opposite state.
     */
    @BindClick(R.id.programTab)
    public final void onProgramTabClicked(View view) {
        View programTabTitle = this.programTabTitle;
        if (programTabTitle != null) {
            programTabTitle.setSelected(true);
        }
        View vipTabTitle = this.vipTabTitle;
        if (vipTabTitle != null) {
            vipTabTitle.setSelected(false);
        }
        View vipTabLine = this.vipTabLine;
        if (vipTabLine != null) {
            vipTabLine.setVisibility(View.GONE);
        }
        View line = this.programTabLine;
        if (line != null) {
            line.setVisibility(View.VISIBLE);
        }
        View vipLayout = this.payVipView;
        if (vipLayout != null) {
            vipLayout.setVisibility(View.GONE);
        }
        ImageView vipHeader = this.vipBg;
        if (vipHeader != null) {
            vipHeader.setVisibility(View.GONE);
        }
        View programLayout = this.payProgramView;
        if (programLayout != null) {
            programLayout.setVisibility(View.VISIBLE);
        }

        Analytics.logEventSimple("click_program_buy_tab");
    }


    /**
     * Mirror of onProgramTabClicked that brings back the membership cards and header image and
     * hides the program content.
     */
    @BindClick(R.id.vipTab)
    public final void onVipTabClicked(View view) {
        View programTabTitle = this.programTabTitle;
        if (programTabTitle != null) {
            programTabTitle.setSelected(false);
        }
        View vipTabTitle = this.vipTabTitle;
        if (vipTabTitle != null) {
            vipTabTitle.setSelected(true);
        }
        View vipTabLine = this.vipTabLine;
        if (vipTabLine != null) {
            vipTabLine.setVisibility(View.VISIBLE);
        }
        View programTabLine = this.programTabLine;
        if (programTabLine != null) {
            programTabLine.setVisibility(View.GONE);
        }
        View vipLayout = this.payVipView;
        if (vipLayout != null) {
            vipLayout.setVisibility(View.VISIBLE);
        }
        ImageView vipHeader = this.vipBg;
        if (vipHeader != null) {
            vipHeader.setVisibility(View.VISIBLE);
        }
        View programLayout = this.payProgramView;
        if (programLayout != null) {
            programLayout.setVisibility(View.GONE);
        }

        Analytics.logEventSimple("click_vip_buy_tab");
    }

    /**
     * Opens the same agreement address as onProgramProtocolClicked, built from the current server
     * base each time it is clicked.
     */
    @BindClick(R.id.vipProtocol)
    public final void onVipProtocolClicked(View view) {
        String programUrl = ServerManager.getInstance().getCurrentServer().getBase().toString() + "/client/agreementVip.html";
        AppNavigator.openWebViewByUrl(asActivityCallback(), programUrl);
        Analytics.logEventSimple("click_vip_buy_protocol");
    }

    /**
     * Binds the cheapest product to slot 0: card visibility, fixed price, struck list price, name
     * as duration label, promotion text, and a click that starts payment for this product. A null
     * product hides the card and returns before any text or listener is set.
     */
    public final void bindOneMonthItem(ProductItem product) {
        if (product == null) {
            View view = this.buyItem0;
            if (view != null) {
                view.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View view2 = this.buyItem0;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        BigDecimal originalPrice = product.getPrice();
        BigDecimal priceFixed = ProductItem.getPriceFixed(product);
        TextView tv = this.price0;
        if (tv != null) {
            tv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(priceFixed)));
        }
        tv = this.priceOrig0;
        if (tv != null) {
            tv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(originalPrice)));
        }
        tv = this.priceOrig0;
        if (tv != null) {
            // strike through the original price
            tv.setPaintFlags(this.priceOrig0.getPaintFlags() | 16);
        }
        TextView textView = this.priceOrig0;
        // The list price shows only when both prices exist and the fixed price is lower: fixed 30
        // against list 45 gives compareTo -1 and VISIBLE, while fixed 45 against list 45 gives 0
        // and GONE.
        int visibility = (priceFixed == null || originalPrice == null || priceFixed.compareTo(originalPrice) >= 0) ? View.GONE : View.VISIBLE;
        if (textView != null) {
            textView.setVisibility(visibility);
        }
        // The title reads the visibility set just above, so these two steps must keep this order
        // for both views to show or hide together.
        textView = this.priceOrig0Title;
        if (textView != null) {
            textView.setVisibility(this.priceOrig0.getVisibility());
        }

        TextView duration = this.duration0;
        if (duration != null) {
            // The product name fills the duration label, so the text shown comes from the product,
            // not from the slot.
            duration.setText((CharSequence) product.getName());
        }
        tv = this.desc0;
        if (tv != null) {
            tv.setText((CharSequence) product.getPromotionDesc());
        }
        LazyLoadingImageView indicator = this.indicator0;
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        View view = this.buyItem0;
        if (view != null) {
            // The listener captures this product; a later bind with another product replaces it
            // through setOnClickListener.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppNavigator.openPayWay(asActivityCallback(), Arrays.asList(product), 0);
                    // Logs a generic buy event and then one specific to this slot.
                    Analytics.logEventSimple("click_buy");
                    Analytics.logEventSimple("click_vip_buy_one_month");
                }
            });
        }
    }

    /**
     * Same steps as bindOneMonthItem for slot 1, the second cheapest product, with its own
     * analytics event on click.
     */
    public final void bindSixMonthItem(ProductItem product) {
        if (product == null) {
            View view = this.buyItem1;
            if (view != null) {
                view.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View view2 = this.buyItem1;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        BigDecimal originalPrice = product.getPrice();
        BigDecimal priceFixed = ProductItem.getPriceFixed(product);

        TextView tv = this.price1;
        if (tv != null) {
            tv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(priceFixed)));
        }
        tv = this.priceOrig1;
        if (tv != null) {
            tv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(originalPrice)));
        }
        tv = this.priceOrig1;
        if (tv != null) {
            // strike through the original price
            tv.setPaintFlags(this.priceOrig1.getPaintFlags() | 16);
        }
        TextView textView = this.priceOrig1;
        // Same rule as slot 0: a fixed price of 168 against a list price of 198 gives compareTo
        // -1, so the struck list price and its title show.
        int visibility = (priceFixed == null || originalPrice == null || priceFixed.compareTo(originalPrice) >= 0) ? View.GONE : View.VISIBLE;
        if (textView != null) {
            textView.setVisibility(visibility);
        }
        textView = this.priceOrig1Title;
        if (textView != null) {
            textView.setVisibility(this.priceOrig1.getVisibility());
        }

        TextView duration = this.duration1;
        if (duration != null) {
            duration.setText((CharSequence) product.getName());
        }
        tv = this.desc1;
        if (tv != null) {
            tv.setText((CharSequence) product.getPromotionDesc());
        }
        LazyLoadingImageView indicator = this.indicator1;
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        View view = this.buyItem1;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppNavigator.openPayWay(asActivityCallback(), Arrays.asList(product), 0);
                    Analytics.logEventSimple("click_buy");
                    Analytics.logEventSimple("click_vip_buy_six_month");
                }
            });
        }
    }

    /**
     * Same steps for slot 2, the third cheapest product; any fourth or later cached product is
     * never shown.
     */
    public final void bindOneYearItem(ProductItem product) {
        if (product == null) {
            View view = this.buyItem2;
            if (view != null) {
                view.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View view2 = this.buyItem2;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        BigDecimal originalPrice = product.getPrice();
        BigDecimal priceFixed = ProductItem.getPriceFixed(product);

        TextView tv = this.price2;
        if (tv != null) {
            tv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(priceFixed)));
        }
        tv = this.priceOrig2;
        if (tv != null) {
            tv.setText((CharSequence) ("¥" + FormatUtil.formatBigDecimal(originalPrice)));
        }
        tv = this.priceOrig2;
        if (tv != null) {
            // strike through the original price
            tv.setPaintFlags(this.priceOrig2.getPaintFlags() | 16);
        }
        TextView textView = this.priceOrig2;
        // A missing price, or a fixed price equal to or above the list price, hides the struck
        // list price and, through the next step, its title.
        int visibility = (priceFixed == null || originalPrice == null || priceFixed.compareTo(originalPrice) >= 0) ? View.GONE : View.VISIBLE;
        if (textView != null) {
            textView.setVisibility(visibility);
        }
        textView = this.priceOrig2Title;
        if (textView != null) {
            textView.setVisibility(this.priceOrig2.getVisibility());
        }

        TextView duration = this.duration2;
        if (duration != null) {
            duration.setText((CharSequence) product.getName());
        }
        tv = this.desc2;
        if (tv != null) {
            tv.setText((CharSequence) product.getPromotionDesc());
        }
        LazyLoadingImageView indicator = this.indicator2;
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        View view = this.buyItem2;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppNavigator.openPayWay(asActivityCallback(), Arrays.asList(product), 0);
                    Analytics.logEventSimple("click_buy");
                    Analytics.logEventSimple("click_vip_buy_one_year");
                }
            });
        }
    }

    /**
     * Only the user state event registered in initPage triggers a reload; any other event name is
     * ignored.
     */
    @Override
    public void onEvent(String eventName, Object eventArgument) {
        if ("NOTIFICATION_USER_STATE_UPDATE".equals(eventName)) {
            reloadController();
        }
    }


    static {
        // Creates the Companion holder and assigns programIdKey, which already holds the same
        // literal from its declaration.
        Companion = new Companion();

        programIdKey = "keyProgramId";
    }
}
