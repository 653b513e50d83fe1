/*
 * Draws a donut-style pie chart of movement totals per category for the selected project, with a
 * title, the app name and a legend, and lets the user pan, pinch-zoom and swipe to restyle it. The
 * constructor reads movements and categories once, groups them into ModelCategory rows and fixes a
 * color per row, so the data shown does not change for the life of the view. Each onDraw stores
 * the canvas in a field, then runs updateScreenMetrics, drawTitle and drawChartPie in that order;
 * the later steps rely on the layout values and paint settings the earlier ones leave behind.
 * onTouchEvent and ScaleListener only change the translation, scale and style fields and request a
 * redraw.
 */
package mic.app.gastosdecompras.graphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.database.DatabaseRepeatProcess;
import mic.app.gastosdecompras.database.Room;
import mic.app.gastosdecompras.database.entity.EntityCategory;
import mic.app.gastosdecompras.database.entity.EntityMovement;
import mic.app.gastosdecompras.google.SetAnalytics;
import mic.app.gastosdecompras.models.ModelCategory;
import mic.app.gastosdecompras.utils.Currency;
import mic.app.gastosdecompras.utils.Functions;

@SuppressLint("ViewConstructor")
public class ChartView extends View {
    /**
     * Touch modes held in mode: NONE after the last finger lifts, DRAG for one finger, ZOOM once a
     * second finger is down.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Selectors passed to getElementWider to pick which legend column to measure.
     */
    private static final int CATEGORY = 0;
    private static final int AMOUNT = 1;
    /**
     * Swipe thresholds: SWIPE_DISTANCE is in pixels on either axis, and SWIPE_DURATION is in
     * milliseconds, which the gesture must exceed.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_DURATION = 150;
    /**
     * Shared by drawText, getTextWidth and getTextHeight, so measurements use whatever size and
     * scale the last drawText call set.
     */
    final private Paint paintText = new Paint();
    final private Paint paintTitle = new Paint();
    final private int textSize;
    final private Room room;
    final private Functions functions;
    final private Currency currency;
    final private String titleGraph;
    /**
     * Built once in the constructor; totalElements caches its size and is the loop bound for
     * slices, legend rows, colors and the total.
     */
    final private List<ModelCategory> listModelCategory;
    final private int totalElements;
    final private ScaleGestureDetector gestureDetector;
    /**
     * One color per entry of listModelCategory, by index; a horizontal swipe rebuilds it.
     */
    private List<Integer> chartColors;
    private int chartColor = 0;
    private int chartBackground = 0;
    private boolean dragged = false;
    /**
     * Stroke width in pixels of the background-colored lines drawn between pie slices; it grows
     * with screen width.
     */
    private int lineChartPie = 1;
    private int background = Color.WHITE;
    private int colorText = getResources().getColor(R.color.grey_900);
    private int colorTitle = getResources().getColor(R.color.grey_900);
    private int textSizeTitle = getResources().getDimensionPixelSize(R.dimen.text_size_7);
    private float textScaleX = 0.5f;
    /**
     * Start as display metrics in the constructor, then onSizeChanged overwrites them with the
     * view's own size.
     */
    private int viewWidth;
    private int viewBottom;
    private int viewHeight;
    private int marginTop = 70;
    private int marginLeft = 70;
    private int marginBottom = 30;
    private int mode;
    /**
     * Top and bottom edges of the pie's bounding square, recomputed in updateScreenMetrics on
     * every draw.
     */
    private int top;
    private int bottom;
    /**
     * startX and startY are the down position minus the previous translation, so a new drag
     * continues from where the last one stopped; x1 and y1 keep the raw down position for swipe
     * detection.
     */
    private float startX = 0f;
    private float x1;
    private float startY = 0f;
    private float y1;
    private float translateX;
    private float translateY = 0f;
    private float previousTranslateX;
    private float previousTranslateY = 0f;
    /**
     * Zoom level clamped by ScaleListener to between 1 and 5; 1 means unzoomed and enables swipes.
     */
    private float scaleFactor = 1.f;
    private long startTime;
    /**
     * The canvas of the current onDraw call; every drawing helper writes to it, so they are only
     * valid during onDraw.
     */
    private Canvas canvas;

    /**
     * The context must be an Activity, because it is cast to reach the window manager; any other
     * context throws ClassCastException here.
     */
    public ChartView(Context context, String sign) {
        super(context);

        room = Room.database(context);
        DatabaseRepeatProcess databaseRepeatProcess = new DatabaseRepeatProcess(context);
        int pkProject = databaseRepeatProcess.getSelectedProjectPk();
        functions = new Functions(context);
        currency = new Currency(context);
        titleGraph = functions.getCurrentProject();
        // Data is loaded on the calling thread through the Room DAOs, before the colors, since
        // getListColors needs totalElements.
        listModelCategory = getListReport(pkProject, sign);
        totalElements = listModelCategory.size();
        chartColors = getListColors();

        gestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        new SetAnalytics(context);
        textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels;

        // Picks text scale, margins and slice stroke by screen-width bucket; for example a 1080 px
        // wide display falls in the 800–1100 bucket, giving scale 0.8, marginTop 130 and a stroke
        // of 2. A width of 0 or less matches no bucket and keeps the field defaults.
        if (viewWidth > 0 && viewWidth <= 480) {
            textScaleX = 0.6f;
            marginTop = 60;
            marginBottom = 15;
        }
        if (viewWidth > 480 && viewWidth <= 800) {
            textScaleX = 0.7f;
            marginTop = 90;
        }
        if (viewWidth > 800 && viewWidth <= 1100) {
            textScaleX = 0.8f;
            marginTop = 130;
            lineChartPie = 2;
        }
        if (viewWidth > 1100 && viewWidth <= 1800) {
            textScaleX = 0.8f;
            marginTop = 160;
            lineChartPie = 3;
        }
        if (viewWidth > 1800) {
            textScaleX = 1.0f;
            textSizeTitle = 90;
            marginTop = 200;
            lineChartPie = 5;
        }
    }

    /**
     * A category counts as active only while its deleted flag is 0.
     */
    private static boolean isActiveCategory(EntityCategory entityCategory) {
        return entityCategory.getDeleted() == 0;
    }

    /**
     * True when the movement points at this category's primary key and its local deleted flag is
     * 0.
     */
    static boolean isMovementOfCategory(EntityCategory entityCategory,
                                                EntityMovement entityMovement) {

        return entityMovement.getFkCategory() == entityCategory.getPkCategory()
                && entityMovement.getLocalDeleted() == 0;
    }

    /**
     * Compares the category's sign string to the requested one with equals, so the category's sign
     * must not be null.
     */
    static boolean hasSign(String sign, EntityCategory entityCategory) {
        return entityCategory.getSign().equals(sign);
    }

    /**
     * Only values 0 and 1 of chartBackground match a case; for 2 and 3 the colors stay as they
     * were and the call only requests a redraw.
     */
    private void changeBackground() {
        switch (chartBackground) {
            case 0:
                setColors(Color.BLACK, Color.WHITE);
                break;
            case 1:
                setColors(Color.WHITE, Color.BLACK);
                break;
        }
        invalidate();
    }

    /**
     * Draws slices as wedges inside a square, then a background-colored circle over the center to
     * make a donut, then the legend to the right of the square.
     */
    private void drawChartPie() {
        Paint paintColor = new Paint();
        Paint paintStroke = new Paint();
        Paint paintCenter = new Paint();

        // The square's side is the height left between the margins, and since bottom minus top
        // equals the same value, the RectF is square. For example, a side of 600 gives
        // radiusCircle 300 and a hole radius of 150.
        int sizeRectangle = viewBottom - marginBottom - marginTop;
        int radiusCircle = sizeRectangle/2;
        int radius = radiusCircle - radiusCircle/2;

        int xLeft = marginLeft;
        int yTop = top;
        int xRight = xLeft + sizeRectangle;
        int yBottom = bottom;
        
        RectF rectangle = new RectF(xLeft, yTop, xRight, yBottom);
        float startAngle = 0;
        float total = getTotal();

        paintStroke.setStrokeWidth(lineChartPie);
        paintStroke.setAntiAlias(true);
        paintStroke.setStrokeCap(Paint.Cap.ROUND);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(background);

        paintCenter.setAntiAlias(true);
        paintCenter.setColor(background);

        // Each slice starts where the previous one ended by adding the previous slice's angle; for
        // amounts 30 and 70 the first sweeps 108 degrees from 0 and the second 252 degrees from
        // 108.
        for (int i = 0; i < totalElements; i++) {
            if (i > 0) {
                startAngle += getGrade(i-1, total);
            }

            float sweepAngle = getGrade(i, total);

            paintColor.setColor(chartColors.get(i));
            canvas.drawArc(rectangle, startAngle, sweepAngle, true, paintColor);
            // The second pass with the stroke paint outlines each wedge in the background color,
            // leaving a visible gap of lineChartPie pixels between slices.
            canvas.drawArc(rectangle, startAngle, sweepAngle, true, paintStroke);
        }

        canvas.drawCircle(rectangle.centerX(), rectangle.centerY(), radius, paintCenter);

        // Column widths come from the widest category name and widest formatted amount, padded by
        // getElementWider and then scaled by 1.5 and 1.3.
        String elementWiderCategory = getElementWider(CATEGORY);
        String elementWiderAmount = getElementWider(AMOUNT);

        int height = getTextHeight();
        int rectangleSize = height + 10;
        int widthCategory = (int) (getTextWidth(elementWiderCategory) * 1.5);
        int widthAmount = (int) (getTextWidth(elementWiderAmount) * 1.3);

        int padding = 25;
        int x0R = xLeft + sizeRectangle + padding;
        int y0R = yTop;
        int x1R = x0R + rectangleSize;
        int y1R = y0R + rectangleSize;
        // Each legend row moves down by text height plus 16. The baseline sits three quarters into
        // the swatch, in integer math: a text height of 20 gives a swatch of 30 and a baseline
        // offset of 30/4*3 = 21.
        int rowPitch = height + 16;
        int xCategory = x0R + rowPitch;
        int xAmount = xCategory + widthCategory;
        int xPercent = xAmount + widthAmount;
        int baseline = rectangleSize / 4 * 3;
        int yText = y0R + baseline;

        double amountOthers = 0;
        double sumPercent = 0;
        boolean existsOthers = false;

        // Legend rows that no longer fit above the bottom margin are summed into "others"
        for (int i = 0; i < totalElements; i++) {
            ModelCategory model = listModelCategory.get(i);
            double dAmount = model.getAmount();
            double percent = dAmount / total * 100;
            String category = model.getCategory();
            String sAmount = currency.format(dAmount);
            
            // Once a row fails this test yText stops advancing, so that row and every later one go
            // into the others total.
            if (yText < (viewBottom - marginBottom)) {
                paintColor.setColor(chartColors.get(i));
                canvas.drawRect(x0R, y0R, x1R, y1R, paintColor);
                drawText(category, xCategory, yText, colorText, Paint.Align.LEFT);
                drawText(sAmount, xAmount, yText, colorText, Paint.Align.RIGHT);
                drawText(functions.percentDouble(percent), xPercent, yText,
                        colorText, Paint.Align.RIGHT);

                yText += rowPitch;
                y0R += rowPitch;
                y1R += rowPitch;
            } else {
                amountOthers += dAmount;
                sumPercent += percent;
                existsOthers = true;
            }
        }

        // The others row is written at the first position that did not fit, with text only and no
        // color swatch.
        if (existsOthers) {
            String others = functions.getstr(R.string.others);
            String sOthers = currency.format(amountOthers);

            drawText(others, xCategory, yText, colorText, Paint.Align.LEFT);
            drawText(sOthers, xAmount, yText, colorText, Paint.Align.RIGHT);
            drawText(functions.percentDouble(sumPercent), xPercent, yText,
                    colorText, Paint.Align.RIGHT);
        }
    }

    /**
     * Resets every paint property on each call because paintText is shared with the measuring
     * helpers.
     */
    private void drawText(String text, int x, int y, int color, Paint.Align align) {
        paintText.setAntiAlias(true);
        paintText.setTextAlign(align);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        paintText.setColor(color);

        canvas.drawText(text, x, y, paintText);
    }

    /**
     * Centers the project title horizontally with its baseline at its own bounds height, draws the
     * app icon in a square from 5 to that height in the top-left corner, and places the app name
     * below at a third of the title size.
     */
    private void drawTitle() {
        Rect rectangle = new Rect();
        paintTitle.setFakeBoldText(true);
        paintTitle.setTextSize(textSizeTitle);
        paintTitle.setColor(colorTitle);
        paintTitle.setTextScaleX(0.6f);
        paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(), rectangle);
        
        int height = rectangle.height();
        int width = rectangle.width();
        int startX = (viewWidth / 2) - (width / 2);

        canvas.drawText(titleGraph, startX, height, paintTitle);

        Drawable logo = getResources().getDrawable(R.drawable.icon_shopping_expenses);
        logo.setBounds(5, 5, height, height);
        logo.draw(canvas);

        String appName = functions.getstr(R.string.app_name);
        paintTitle.setTextSize(textSizeTitle/3);
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(appName, 0, appName.length(), rectangle);
        
        int heightApp = rectangle.height();
        int widthApp = rectangle.width();
        int startXApp = (viewWidth / 2) - (widthApp / 2);
        int startYApp = heightApp / 2;

        canvas.drawText(appName, startXApp, height + heightApp + startYApp, paintTitle);
    }

    /**
     * The amount as a float, for the slice angles.
     */
    private float getAmount(int i) {
        return (float) listModelCategory.get(i).getAmount();
    }

    /**
     * Returns the text of the row whose category name or formatted amount measures widest. Strings
     * of at most 20 characters get five zeros appended so the column gets extra room. An empty
     * list leaves widest null, indexOf gives -1, and the result is the empty string.
     */
    private String getElementWider(int where) {
        int position;
        String str = "";
        ArrayList<Integer> widths = new ArrayList<>();

        for (int i = 0; i < listModelCategory.size(); i++) {
            ModelCategory model = listModelCategory.get(i);

            if (where == CATEGORY) {
                widths.add(getTextWidth(model.getCategory()));
            } else if (where == AMOUNT) {
                widths.add(getTextWidth(currency.format(model.getAmount())));
            }
        }

        Integer widest = widths.isEmpty() ? null : Collections.max(widths);
        position = widths.indexOf(widest);

        if (position>-1) {
            ModelCategory model = listModelCategory.get(position);
            
            if (where == CATEGORY) {
                str = model.getCategory();          
            } else if (where == AMOUNT) {
                str = currency.format(model.getAmount());
            }
            
            if (str.length() <= 20) {
                str = str.concat("00000");
            }
        }

        return str;
    }

    /**
     * The slice angle is the amount's share of 360 degrees; an amount of 25 out of 100 gives 90.
     */
    private float getGrade(int i, float total) {
        float partial = getAmount(i);
        return (partial / total) * 360;
    }

    /**
     * The palette is a fixed list; the chart takes a run of consecutive entries starting at a
     * random offset.
     */
    private List<Integer> getListColors() {
        List<Integer> listColors = new ArrayList<>();

        listColors.add(Color.argb(255, 193, 37, 82));
        listColors.add(Color.argb(255, 255, 102, 0));
        listColors.add(Color.argb(255, 245, 199, 0));
        listColors.add(Color.argb(255, 106, 150, 31));
        listColors.add(Color.argb(255, 179, 100, 53));
        listColors.add(Color.argb(255, 192, 255, 140));
        listColors.add(Color.argb(255, 255, 247, 140));
        listColors.add(Color.argb(255, 255, 208, 140));
        listColors.add(Color.argb(255, 140, 234, 255));
        listColors.add(Color.argb(255, 255, 140, 157));
        listColors.add(Color.argb(255, 64, 89, 128));
        listColors.add(Color.argb(255, 149, 165, 124));
        listColors.add(Color.argb(255, 217, 184, 162));
        listColors.add(Color.argb(255, 191, 134, 134));
        listColors.add(Color.argb(255, 179, 48, 80));
        listColors.add(Color.argb(255, 217, 80, 138));
        listColors.add(Color.argb(255, 254, 149, 7));
        listColors.add(Color.argb(255, 254, 247, 120));
        listColors.add(Color.argb(255, 106, 167, 134));
        listColors.add(Color.argb(255, 53, 194, 209));
        listColors.add(Color.argb(255, 207, 248, 246));
        listColors.add(Color.argb(255, 148, 212, 212));
        listColors.add(Color.argb(255, 136, 180, 187));
        listColors.add(Color.argb(255, 118, 174, 175));
        listColors.add(Color.argb(255, 42, 109, 130));
        listColors.add(Color.argb(255, 255, 0, 0));
        listColors.add(Color.argb(255, 168, 13, 13));
        listColors.add(Color.argb(255, 173, 55, 16));
        listColors.add(Color.argb(255, 201, 80, 0));
        listColors.add(Color.argb(255, 255, 102, 0));
        listColors.add(Color.argb(255, 219, 151, 48));
        listColors.add(Color.argb(255, 247, 247, 81));
        listColors.add(Color.argb(255, 222, 222, 100));
        listColors.add(Color.argb(255, 247, 247, 183));
        listColors.add(Color.argb(255, 238, 252, 237));
        listColors.add(Color.argb(255, 144, 130, 120));
        listColors.add(Color.argb(255, 122, 64, 118));
        listColors.add(Color.argb(255, 95, 58, 116));
        listColors.add(Color.argb(255, 28, 68, 97));
        listColors.add(Color.argb(255, 19, 96, 138));
        listColors.add(Color.argb(255, 0, 125, 182));
        listColors.add(Color.argb(255, 0, 147, 221));
        listColors.add(Color.argb(255, 118, 175, 201));
        listColors.add(Color.argb(255, 159, 200, 218));
        listColors.add(Color.argb(255, 115, 190, 142));
        listColors.add(Color.argb(255, 74, 168, 94));
        listColors.add(Color.argb(255, 0, 125, 65));
        listColors.add(Color.argb(255, 6, 101, 58));
        listColors.add(Color.argb(255, 255, 153, 255));

        // Random start offset chosen so that all elements still fit in the palette
        int randomNumber = getRandomNumber(listColors.size(), totalElements);

        List<Integer> finalList = new ArrayList<>();

        // When there are more elements than palette entries, the offset is 0, the first pass uses
        // each entry in order, and every element past the palette's end gets the first color.
        for (int i = 0; i < totalElements; i++) {
            if (i >= listColors.size()) {
                finalList.add(listColors.get(0));
                randomNumber = 0;
            } else {
                finalList.add(listColors.get(randomNumber));
                randomNumber++;
            }
        }

        return finalList;
    }

    /**
     * Keeps categories whose deleted flag is 0. Unless sign is the literal "+-", it also filters
     * them through DispatchPredicate. For each remaining category it sums the amounts of the
     * movements CategoryMovementPredicate accepts. Categories with no matching movements are left
     * out, and the order follows the category list from the DAO.
     */
    private List<ModelCategory> getListModelCategories(String sign,
                                                       List<EntityCategory> listCategories,
                                                       List<EntityMovement> listMovements) {
        List<ModelCategory> list = new ArrayList<>();

        listCategories = listCategories.stream()
                .filter(entity -> isActiveCategory(entity))
                .collect(Collectors.toList());
        
        if (!sign.equals("+-")) {
            listCategories = listCategories.stream()
                    .filter(entity -> new DispatchPredicate(sign, 0).test(entity))
                    .collect(Collectors.toList());
        }

        for (EntityCategory category : listCategories) {
            String name = category.getCategoryName();

            List<EntityMovement> movements = listMovements.stream()
                    .filter(entity -> new CategoryMovementPredicate(category, 0).test(entity))
                    .collect(Collectors.toList());

            double sum = movements.stream().mapToDouble(EntityMovement::getAmount).sum();

            if (movements.size() > 0) {
                list.add(new ModelCategory(name, sum, movements.size(), category.getSign(), category.getPkCategory()));
            }
        }

        return list;
    }

    /**
     * Movements are limited to the project, while categories are all fetched and then narrowed by
     * getListModelCategories.
     */
    private List<ModelCategory> getListReport(int pkProject, String sign) {
        List<EntityMovement> listMovements = room.DaoMovement().getList(pkProject);
        List<EntityCategory> listCategories = room.DaoCategory().getAll();
        return getListModelCategories(sign, listCategories, listMovements);
    }

    /**
     * Returns an offset in [0, listSize - totalElements). When the bound is zero or negative,
     * nextInt throws IllegalArgumentException, which is swallowed and gives 0; for example 49
     * colors and 49 elements gives 0.
     */
    private int getRandomNumber(int listSize, int totalElements) {
        Random random = new Random();

        int number = 0;

        try {
            number = random.nextInt(listSize-totalElements);
        } catch(IllegalArgumentException ignored) {
        }

        return number;
    }

    /**
     * Height of a "0" glyph under paintText's current settings, plus 3 pixels, used as the
     * legend's row unit.
     */
    private int getTextHeight() {
        Rect rectangle = new Rect();
        paintText.getTextBounds("0", 0, 1, rectangle);
        return rectangle.height()+3;
    }

    private int getTextWidth(String text) {
        Rect rectangle = new Rect();
        paintText.getTextBounds(text, 0, text.length(), rectangle);
        return rectangle.width();
    }

    /**
     * An empty list gives 0.
     */
    private float getTotal() {
        // The sum is kept as a float, so each double amount is narrowed at every step.
        float total = 0;

        for (int i = 0; i < totalElements; i++) {
            total = (float) (listModelCategory.get(i).getAmount() + total);
        }

        return total;
    }

    private void setColors(int colorPaints, int backgroundCanvas) {
        colorText = colorPaints;
        colorTitle = colorPaints;
        background = backgroundCanvas;
    }

    /**
     * Applies zoom and pan, then sets the layout values drawChartPie reads.
     */
    private void updateScreenMetrics() {
        // Paired with canvas.restore() in onDraw. Every onDraw must pass through here once, or
        // save and restore stop matching.
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);
        
        // Clamps the pan so the zoomed content always covers the view: translateX stays between (1
        // - scaleFactor) * viewWidth and 0. For example, at scale 2 on a 1000 px view it is kept
        // between -1000 and 0; the same rule applies to translateY with the height.
        if (translateX * -1 < 0) {
            translateX = 0;
        } else if ((translateX * -1) > (scaleFactor - 1) * viewWidth) {
            translateX = (1 - scaleFactor) * viewWidth;
        }
        
        if (translateY * -1 < 0) {
            translateY = 0;
        } else if ((translateY * -1) > (scaleFactor - 1) * viewHeight) {
            translateY = (1 - scaleFactor) * viewHeight;
        }
        
        // The translation is divided by scaleFactor because the canvas is already scaled, so the
        // on-screen shift equals translateX.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);

        int right = getRight();
        viewBottom = getBottom();
        // Drawing the zero amount beyond the view's edge sets paintText's size and scale, so the
        // following measurement and later legend metrics use the drawText settings.
        drawText(currency.format(0.0), right + 100, viewBottom + 100, Color.BLACK, Paint.Align.LEFT);
        int widthLabel = getTextWidth(currency.format(0.0));
        // The pie's left edge sits 20 pixels plus the width of a formatted zero amount in from the
        // left.
        marginLeft = 20 + widthLabel;
        top = marginTop;
        bottom = viewBottom - marginBottom;
        // Fills the background last, after the transforms and before the title and pie, so it sits
        // under everything drawn later.
        canvas.drawColor(background);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Must be stored before any helper runs, since they all draw through the field.
        this.canvas = canvas;
        updateScreenMetrics();
        drawTitle();
        drawChartPie();
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Replaces the display-metric width and height from the constructor, so clamping and title
        // centering use the view's real size.
        viewWidth = w;
        this.viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action makes a second finger's down and up events arrive as the POINTER
        // variants, separate from the first finger's.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;
                x1 = event.getX();
                y1 = event.getY();
                startTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                dragged = false;
                // Stores the final pan so the next ACTION_DOWN resumes from it.
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                float x2 = event.getX();
                float y2 = event.getY();
                float deltaX = Math.abs(x2 - x1);
                float deltaY = Math.abs(y2 - y1);
                long endTime = Calendar.getInstance().getTimeInMillis();
                long time = (endTime - startTime);

                // Unzoomed swipe: horizontal changes the colors, vertical changes the background
                if (scaleFactor == 1 && (deltaX > SWIPE_DISTANCE || deltaY > SWIPE_DISTANCE)
                        && time > SWIPE_DURATION) {
                    if (deltaX > deltaY) {
                        if (chartColor >= 4) {
                            chartColor = 0;
                        } else {
                            chartColor += 1;
                        }
                        chartColors = getListColors();
                    } else {
                        if (chartBackground >= 3) {
                            chartBackground = 0;
                        } else {
                            chartBackground += 1;
                        }
                        changeBackground();
                    }
                    invalidate();
                }
                break;
            // Returning to DRAG when one finger lifts lets the remaining finger keep panning from
            // the stored translation.
            case MotionEvent.ACTION_POINTER_UP:
                mode = DRAG;
                previousTranslateX = translateX;
                previousTranslateY = translateY;
                break;
            case MotionEvent.ACTION_MOVE:
                // The new pan is the previous pan plus the finger's travel since ACTION_DOWN; any
                // nonzero travel marks the gesture as dragged.
                translateX = event.getX() - startX;
                translateY = event.getY() - startY;
                double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2) + Math.pow(event.getY() - (startY + previousTranslateY), 2));
                if (distance > 0) {
                    dragged = true;
                }
                break;
        }

        // Every event is also fed to the scale detector, which calls ScaleListener to update
        // scaleFactor during a pinch.
        gestureDetector.onTouchEvent(event);

        // Redraws only while zooming or while dragging a zoomed view; at scale 1 the clamp would
        // pin the pan to 0 anyway.
        if ((mode == DRAG && scaleFactor != 1f && dragged) || mode == ZOOM) {
            invalidate();
        }
        
        // Returning true consumes ACTION_DOWN, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
    
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies by the pinch's incremental factor and clamps to between 1 and 5; for
            // example, 4 times 1.5 gives 6, which becomes 5.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(1f, Math.min(scaleFactor, 5.0f));
            return true;
        }
    }
}
