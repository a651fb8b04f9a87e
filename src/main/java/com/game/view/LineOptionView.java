/*
 * Lays out a list of nodes as a two-row matching exercise and lets the user join an upper item to
 * a lower one by tapping each in turn. setData inflates one child per node and tags it with its
 * row flag and its node. onMeasure computes each child's box per row and stores it as a tag, which
 * onLayout applies and also uses to size an off-screen bitmap. The click handler pairs or unpairs
 * two tapped children by writing each other's gid into their selectedNodeId tags, and dispatchDraw
 * then draws or erases the connecting line on that bitmap. judgeResult reads the upper-row tags to
 * build the answer string and decide correctness.
 */
package com.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.game.data.Node;
import com.game.data.NodeType;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.List;

public class LineOptionView extends ViewGroup {
  private final int marginTopSpacing1 = 0;
  private int marginLeftSpacing = getResources().getDimensionPixelSize(R.dimen.dp_20);
  /**
   * Upper-row children start at the top padding and lower-row children dp_150 below it, so the
   * vertical gap between rows is fixed.
   */
  private final int marginTopSpacing2 = getResources().getDimensionPixelSize(R.dimen.dp_150);
  /**
   * Holds the first tapped child until a second child from the other row is tapped.
   */
  private View selectedFirstView = null;
  private Paint paint = null;
  /**
   * Off-screen layer that keeps every drawn line between redraws, created in onLayout once the
   * view has a size.
   */
  private Bitmap bitmap = null;
  private float lineFirstPointX = 0;
  private float lineFirstPointY = 0;
  private float lineSecondPointX = 0;
  private float lineSecondPointY = 0;
  //用户选择的答案
  private String userAnswer = null;
  /**
   * Gids of the two nodes in the most recent tapped pair.
   */
  private String nodeFirstId;
  private String nodeSecondId;
  /**
   * Partner ids the two tapped children held before the tap; null or "" means unpaired, and
   * dispatchDraw uses these to choose between drawing and erasing.
   */
  private String nodeFirstSelectedId;
  private String nodeSecondSelectedId;
  private List<Node> nodeDataList = new ArrayList<>();
  private List<View> totalViewsList = new ArrayList<>();
  private List<View> sideViewList = new ArrayList<>();
  private Canvas canvas1 = new Canvas();

  public LineOptionView(Context context) {
    super(context);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(10);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  public LineOptionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(5);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  public void setData(List<Node> nodeList) {
    removeAllViews();
    nodeDataList.clear();
    nodeDataList.addAll(nodeList);
    totalViewsList.clear();
    if (paint != null && canvas1 != null) {
      // canvas1 is bound to the bitmap in onLayout, so this erases every line from the previous
      // data set.
      canvas1.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
    // A zero x coordinate marks that no pair has been tapped yet, which stops dispatchDraw from
    // drawing a line for the new data.
    lineFirstPointX = 0;
    // With more than 14 nodes the gap between neighbours is dropped so the rows take less width.
    if (nodeList.size() > 14) {
      marginLeftSpacing = 0;
    }

    for(int i = 0 ;i< nodeList.size();i++) {
      View itemView = LayoutInflater.from(getContext())
          .inflate(R.layout.view_line_option, this, false);
      final SimpleDraweeView imageView = itemView.findViewById(R.id.iv_image);
      final TextView textView = itemView.findViewById(R.id.tv_text);
      // Flag 0 puts the child in the upper row and 1 in the lower row; the tag is later cast to
      // int, so it must be an Integer.
      itemView.setTag(R.id.lineViewFlag, nodeList.get(i).getFlag());
      NodeType nodeType = NodeType.valueOf(nodeList.get(i).getNode_type());
      itemView.setTag(R.id.lineViewData, nodeList.get(i));
      if (nodeType == NodeType.Text) {
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(GONE);
        textView.setText(nodeList.get(i).getContent());
      } else if (nodeType == NodeType.Image) {
        textView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageURI(nodeList.get(i).getContent());
      }
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The first tap is only remembered; a second tap in the same row, including on the same
          // child, is ignored and the first selection stays.
          if (selectedFirstView == null) {
            selectedFirstView = v;
            return;
          } else {
            if ((int) selectedFirstView.getTag(R.id.lineViewFlag) ==
                (int) v.getTag(R.id.lineViewFlag)) {
              return;
            }
          }
          Node selectedFirstNode = (Node) selectedFirstView.getTag(R.id.lineViewData);
          Node selectedSecondNode = (Node) v.getTag(R.id.lineViewData);
          if (selectedFirstNode != null && selectedSecondNode != null) {
            nodeFirstId = selectedFirstNode.getGid();
            nodeSecondId = selectedSecondNode.getGid();
          }

          // Read before any tag changes below, so these fields describe the state before this tap.
          nodeFirstSelectedId =
              (String) selectedFirstView.getTag(R.id.selectedNodeId);
          nodeSecondSelectedId = (String) v.getTag(R.id.selectedNodeId);

          PointXY firstPointXY = (PointXY) selectedFirstView.getTag(R.id.lineViewPosition);
          // Centre of the child from the box stored in onMeasure; for left 40 and width 100 the x
          // is 40 + 50 = 90.
          lineFirstPointX = firstPointXY.left + selectedFirstView.getMeasuredWidth() / 2;
          lineFirstPointY = firstPointXY.top + selectedFirstView.getMeasuredHeight() / 2;

          PointXY secondPointXY = (PointXY) v.getTag(R.id.lineViewPosition);
          lineSecondPointX = (int) (secondPointXY.left + v.getMeasuredWidth() / 2);
          lineSecondPointY = (int) (secondPointXY.top + v.getMeasuredHeight() / 2);

          // Two children already linked to each other are unlinked, so tapping a joined pair again
          // removes the link.
          if (nodeFirstSelectedId != null && nodeSecondSelectedId != null) {
            if (nodeFirstSelectedId.equals(nodeSecondId) && nodeSecondSelectedId
                .equals(nodeFirstId)) {
              v.setTag(R.id.selectedNodeId, null);
              selectedFirstView.setTag(R.id.selectedNodeId, null);
            }
          }

          // A new link is made only when both children are free; if just one is linked elsewhere,
          // no tag changes and dispatchDraw draws nothing.
          if ((nodeFirstSelectedId == null && nodeSecondSelectedId == null)
              || ("".equals(nodeFirstSelectedId) && "".equals(nodeSecondSelectedId))) {
            v.setTag(R.id.selectedNodeId, nodeFirstId);
            selectedFirstView.setTag(R.id.selectedNodeId, nodeSecondId);
          }

          invalidate();
          selectedFirstView = null;
        }
      });
      // Zero margins, so a child's box in onMeasure is just its measured size.
      MarginLayoutParams layoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      addView(itemView, layoutParams);
      totalViewsList.add(itemView);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    if (nodeDataList.size() == 0) {
      return;
    }
    Canvas lineCanvas;
    // Lines go onto the bitmap so they persist across redraws; the bitmap is composited onto the
    // screen canvas at the end.
    if (bitmap != null) {
      lineCanvas = new Canvas(bitmap);
    } else {
      lineCanvas = canvas;
    }
    if (nodeFirstSelectedId == null || nodeSecondSelectedId == null ||
        "".equals(nodeFirstSelectedId) || "".equals(nodeSecondSelectedId)) {
      if ((nodeFirstSelectedId == null && nodeSecondSelectedId == null)
          || ("".equals(nodeFirstSelectedId) && "".equals(nodeSecondSelectedId))) {
        if (lineFirstPointX != 0) {
          lineCanvas.drawLine(lineFirstPointX, lineFirstPointY, lineSecondPointX, lineSecondPointY,
              paint);
        }
      }
    } else if (nodeFirstSelectedId.equals(nodeSecondId) && nodeSecondSelectedId
        .equals(nodeFirstId)) {
      // CLEAR turns the pixels along the same line transparent, and width 10 is wider than the
      // drawing width of 5, so the old line is covered completely.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      paint.setStrokeWidth(10);
      if (lineFirstPointX != 0) {
        lineCanvas.drawLine(lineFirstPointX, lineFirstPointY, lineSecondPointX, lineSecondPointY,
            paint);
      }
    }
    // Restored after every pass so later lines draw normally and the bitmap is composited without
    // clearing.
    paint.setXfermode(null);
    paint.setStrokeWidth(5);
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, 0, 0, paint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int count = getChildCount();
    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
    int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
    int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
    int paddingL = getPaddingLeft();
    int paddingT = getPaddingTop();


    int cl1 = paddingL;
    int ct1 = paddingT + marginTopSpacing1;

    int cl2 = paddingL;
    int ct2 = paddingT + marginTopSpacing2;

    int wl2T = 0;
    for (int i = 0; i < count; i++) {
      View childView = getChildAt(i);
      // Children with a flag other than 0 or 1 keep a zero box at the top-left corner.
      int leftOrRight = (int) childView.getTag(R.id.lineViewFlag);
      measureChild(childView, widthMeasureSpec, heightMeasureSpec);
      MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
      int cw = childView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int ch = childView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
      int cr = 0, cb = 0, cl = 0, ct = 0;
      // Each row advances its own cursor; with padding 0, a gap of 40 and child widths of 100, the
      // upper row's boxes start at x 40 and 180.
      if (leftOrRight == 0) {
        cl = cl1 + marginLeftSpacing;
        ct = ct1;
        cr = ((cl + cw));
        cb = (ct + ch);
        cl1 = cr;
      } else if (leftOrRight == 1) {
        cl = cl2 + marginLeftSpacing;
        ct = ct2;
        cr = ((cl + cw));
        cb = (ct + ch);
        cl2 = cr;
      }
      PointXY viewPointXY = new PointXY();
      viewPointXY.left = cl;
      viewPointXY.right = cr;
      viewPointXY.top = ct;
      viewPointXY.bottom = cb;
      childView.setTag(R.id.lineViewPosition, viewPointXY);
      // height needed when this child sits in the lower row
      int childBottom = ch + ct2;
      if (wl2T < childBottom) {
        wl2T = childBottom;
      }
    }
    // Without an exact height the view is tall enough for its tallest lower-row child, e.g. a
    // lower-row start of 300 plus a child height of 120 gives 420.
    if (modeHeight == MeasureSpec.EXACTLY) {
      setMeasuredDimension(sizeWidth, sizeHeight);
    } else {
      setMeasuredDimension(sizeWidth, wl2T);
    }

  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (nodeDataList.size() == 0) {
      return;
    }
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View childView = getChildAt(i);
      PointXY lineViewPosition = (PointXY) childView.getTag(R.id.lineViewPosition);
      childView.layout((int) lineViewPosition.left, (int) lineViewPosition.top,
          (int) lineViewPosition.right, (int) lineViewPosition.bottom);
    }
    if (count > 0 && (bitmap == null || bitmap.getWidth() != getWidth()
        || bitmap.getHeight() != getHeight())) {
      // The bitmap is only replaced when the size changes, and earlier lines are copied over.
      Bitmap oldBitmap = bitmap;
      bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      // canvas1 is bound to the current bitmap so setData can clear it without creating a new one.
      canvas1.setBitmap(bitmap);
      if (oldBitmap != null) {
        canvas1.drawBitmap(oldBitmap, 0, 0, null);
      }
    }
  }

  /**
   * Scores only the upper-row children: each must be linked, and its partner gid must equal its
   * node's answer gid; an empty upper row returns true with an empty answer.
   */
  public boolean judgeResult() {
    boolean isCorrect = true;
    StringBuilder stringBuilder = new StringBuilder();
    sideViewList.clear();
    for (int i = 0; i < totalViewsList.size(); i++) {
      View view = totalViewsList.get(i);
      int viewFlag = (int) view.getTag(R.id.lineViewFlag);
      if (viewFlag == 0) {
        sideViewList.add(view);
      }
    }

    for (int j = 0; j < sideViewList.size(); j++) {
      View view = sideViewList.get(j);
      String selectedId = (String) view.getTag(R.id.selectedNodeId);
      Node node = (Node) view.getTag(R.id.lineViewData);
      if (selectedId != null && node != null) {
        if (stringBuilder.length() > 0) {
          stringBuilder.append("@");
        }
        // Each linked upper-row child adds gid|partnerId joined by @, e.g. a1|b2@a2|b1, while
        // unlinked children are left out.
        stringBuilder.append(node.getGid()).append("|").append(selectedId);
      }
    }

    for (int k = 0; k < sideViewList.size(); k++) {
      View view = sideViewList.get(k);
      String selectedId = (String) view.getTag(R.id.selectedNodeId);
      Node node = (Node) view.getTag(R.id.lineViewData);
      // An unlinked child makes the result false even when every linked child is correct.
      if (selectedId == null || "".equals(selectedId)) {
        isCorrect = false;
        break;
      }
      if (selectedId != null && node != null && !node.getAns_gid().equals(selectedId)) {
        isCorrect = false;
        break;
      }
    }
    userAnswer = stringBuilder.toString();
    return isCorrect;
  }

  /**
   * Holds the string from the last judgeResult call and stays null until it is first called.
   */
  public String getUserAnswer() {
    return userAnswer;
  }
}
