/*
 * Lays out a weekly timetable grid. initData rebuilds every child in a fixed order: course_row
 * header cells, the first blank and the rest weekday names; then course_column period labels; then
 * one cell per course entry. onLayout depends on that order, placing headers along the top, period
 * labels down the left, and course cells column by column. Clicking an empty cell marks it, and a
 * second click on it passes the index to CourseListActivity.courseManager. Clicking a filled cell
 * passes its index at once. choiceIndex remembers the marked cell, and clicks within 400 ms of the
 * last accepted one are dropped.
 */
package net.renvifen.waawor.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvinia.watch.R;
import cn.lorvinia.watch.activity.courselist.CourseListActivity;
import cn.lorvinia.watch.model.CourseModel;

public class CourseListView extends ViewGroup {

    //行数
    int course_row = 0;
    //列数
    int course_column = 0;
    //每行的高度
    int course_row_height = 0;
    //课程列宽度
    int course_column_width = 0;
    //课程的高度
    int course_height = 0;
    //课程的宽度
    int coutse_width = 0;
    //格子间的间隔
    int course_space = 0;
    //每一列的高度
    int course_column_height = 0;


    Context context = null;

    /**
     * Read column by column: entry i lies in day column i / course_column and period row i %
     * course_column. A null entry is an empty slot.
     */
    CourseModel[] courses = new CourseModel[0];

    /**
     * Index of the empty slot currently marked, or -1 when none is marked.
     */
    int choiceIndex = -1;

    long lastClickTime = 0;

    public CourseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CourseListView(Context context) {
        this(context, null);
    }

    public CourseListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.courselistview);
        course_row = typedArray.getInt(R.styleable.courselistview_course_row, 6);
        course_column = typedArray.getInt(R.styleable.courselistview_course_column, 8);
        course_space = typedArray.getDimensionPixelSize(R.styleable.courselistview_course_space, 4);
        course_row_height = typedArray.getDimensionPixelSize(R.styleable.courselistview_course_row_height, 40);
        course_column_width = typedArray.getDimensionPixelSize(R.styleable.courselistview_course_column_width, 40);
        course_column_height = typedArray.getDimensionPixelSize(R.styleable.courselistview_course_column_height, 40);
        typedArray.recycle();

        // Starting with an empty array creates the header and label children before any data
        // arrives, so onLayout has views to place.
        initData(new CourseModel[0]);

    }

    public void initData(CourseModel[] coursesTemp) {
        courses = coursesTemp;
        // Every child is discarded and rebuilt, which also drops any mark the old cells showed.
        // choiceIndex is left unchanged.
        removeAllViews();
        for (int i = 0; i < course_row; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_coursetitle, this, false);
            TextView textView = (TextView) view.findViewById(R.id.view_item_coursetitle_text);
            switch (i) {
                // Index 0 is the corner above the period labels and keeps the layout's own text.
                case 0:

                    break;
                case 1:
                    textView.setText("星期一");

                    break;
                case 2:
                    textView.setText("星期二");

                    break;
                case 3:
                    textView.setText("星期三");

                    break;
                case 4:
                    textView.setText("星期四");

                    break;
                case 5:
                    textView.setText("星期五");

                    break;
                case 6:
                    textView.setText("星期六");

                    break;
                case 7:
                    textView.setText("星期日");

                    break;
                default:

                    break;
            }
            addView(view);
        }
        for (int i = 0; i < course_column; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_coursetitle, this, false);
            TextView textView = (TextView) view.findViewById(R.id.view_item_coursetitle_text);
            // Labels count from 1, for example "1节" for the first period.
            textView.setText((i + 1) + "节");

            addView(view);
        }
        for (int i = 0; i < courses.length; i++) {
            final int pos_ = i;
            final CourseModel modelTemp = coursesTemp[i];
            View view = LayoutInflater.from(context).inflate(R.layout.view_item_courselistview, this, false);
            TextView textView = (TextView) view.findViewById(R.id.view_item_course_textview);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks arriving within 400 ms of the last accepted click are ignored.
                    if (System.currentTimeMillis() - lastClickTime > 400) {
                        lastClickTime = System.currentTimeMillis();
                        // Another cell was marked, so it is restored: image hidden, text shown.
                        // Course cells come after all header children; with the defaults 6 + 8 =
                        // 14, so course 3 is child 17.
                        if (choiceIndex != pos_ && choiceIndex != -1) {
                            View tempView = CourseListView.this.getChildAt(course_row + course_column + choiceIndex);
                            ImageView imageView = (ImageView) tempView.findViewById(R.id.view_item_course_imageview);
                            imageView.setVisibility(View.GONE);
                            TextView textView1 = (TextView) tempView.findViewById(R.id.view_item_course_textview);
                            textView1.setVisibility(View.VISIBLE);
                        }
                        // An empty slot needs two clicks. The first shows its image and records
                        // choiceIndex, and a second click on the same slot calls courseManager,
                        // unmarks it and resets choiceIndex to -1.
                        if (modelTemp == null) {
                            if (choiceIndex != pos_) {
                                View tempView = CourseListView.this.getChildAt(course_row + course_column + pos_);
                                ImageView imageView = (ImageView) tempView.findViewById(R.id.view_item_course_imageview);
                                imageView.setVisibility(View.VISIBLE);
                                TextView textView1 = (TextView) tempView.findViewById(R.id.view_item_course_textview);
                                textView1.setVisibility(View.GONE);
                            }

                            if (choiceIndex == pos_) {
                                ((CourseListActivity) context).courseManager(pos_);
                                View tempView = CourseListView.this.getChildAt(course_row + course_column + pos_);
                                ImageView imageView = (ImageView) tempView.findViewById(R.id.view_item_course_imageview);
                                imageView.setVisibility(View.GONE);
                                TextView textView1 = (TextView) tempView.findViewById(R.id.view_item_course_textview);
                                textView1.setVisibility(View.VISIBLE);
                                choiceIndex = -1;
                            } else {
                                choiceIndex = pos_;
                            }
                        } else {
                            ((CourseListActivity) context).courseManager(pos_);

                            choiceIndex = -1;
                        }
                    }
                }
            });

            if (coursesTemp[i] == null) {
                textView.setText("");
            } else {
                // Names longer than three characters wrap after the third; a five-character name
                // becomes three characters, a newline, then two.
                if (coursesTemp[i].getCourseName().length() > 3) {
                    textView.setText(coursesTemp[i].getCourseName().substring(0, 3) + "\n"
                            + coursesTemp[i].getCourseName().substring(3, coursesTemp[i].getCourseName().length()));
                } else {
                    textView.setText(coursesTemp[i].getCourseName());
                }
            }
            addView(view);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
        }
        // Height is the header row plus one row per period. With the 40 px defaults and 8 periods
        // that is 40 * 8 + 40 = 360.
        setMeasuredDimension(widthMeasureSpec, course_column_height * course_column + course_row_height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        course_height = course_column_height;
        // The width left after the label column is shared among the course_row - 1 day columns;
        // width 640, label column 40 and 6 gives 600 / 5 = 120. course_row must exceed 1, or this
        // divides by zero.
        coutse_width = (getMeasuredWidth() - course_column_width) / (course_row - 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Header 0 sits over the label column, and header i fills day column i - 1.
        for (int i = 0; i < course_row; i++) {
            View view = getChildAt(i);
            if (i == 0) {
                view.layout(0, 0, course_column_width, course_row_height);
            } else {
                view.layout(course_column_width + coutse_width * (i - 1), 0, course_column_width + coutse_width * (i), course_row_height);
            }
        }
        for (int i = course_row; i < course_row + course_column; i++) {
            View view = getChildAt(i);
            if (i == 0) {
                view.layout(0, course_row_height, course_column_width, course_row_height + course_height);
            } else {
                // Label j = i - course_row fills period row j below the header; with 40 px rows, j
                // = 2 spans 120 to 160.
                view.layout(0, course_row_height + course_height * (i - course_row), course_column_width, course_row_height + course_height * (i - course_row + 1));
            }
        }
        // Course i fills column i / course_column and row i % course_column, inset by course_space
        // on every side. With i = 10, 8 periods, widths 40 and 120, height 40 and space 4, it
        // spans 164 to 276 across and 124 to 156 down.
        for (int i = 0; i < courses.length; i++) {
            View view = getChildAt(course_row + i + course_column);
            view.layout(course_column_width + coutse_width * (i / course_column) + course_space,
                    course_row_height + course_height * (i % course_column) + course_space,
                    course_column_width + coutse_width * (i / course_column + 1) - course_space,
                    course_row_height + course_height * (i % course_column + 1) - course_space);
        }
    }

}
