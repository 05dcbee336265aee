package o;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * GpcOverlay: GPC 오버레이 렌더러.
 *
 * assets의 배경 PNG 위에 카운트다운 타이머와 포인트를 겹쳐 우상단에 고정.
 * 카운트다운은 GpcUi.time(진행된 초)을 elapsedRealtime 기준으로 앵커링해
 * 1초마다 갱신. 포인트가 최대면 MAX, 남은 시간이 없으면 00:00 표시.
 */
public final class GpcOverlay
{
    // 골드PC 총 시간(초)
    static final int GOLDPC_TOTAL = 3600;
    static final int MAX_POINTS = 300;

    static int curMode = -1;
    static Bitmap bg1, bg2;
    static FrameLayout box;
    static TextView timerTv, ptsTv;
    static Handler handler;
    static GpcTick tick;
    static boolean added;
    static long baseElapsed;
    static int basePlayed;

    static Bitmap load(Activity a, String n)
    {
        try
        {
            InputStream is = a.getAssets().open(n);
            Bitmap b = BitmapFactory.decodeStream(is);
            is.close();
            // Any failure yields null, and bg1 and bg2 stay null, so the next update tries again.
            // Scaling to 108x98 without filtering keeps the pixels sharp, and the box uses the
            // same ratio at 54x49 dp.
            if (b == null) return null;
            // 108x98로 nearest 확대
            return Bitmap.createScaledBitmap(b, 108, 98, false);
        }
        catch (Exception e) { return null; }
    }

    /**
     * Every piece of state is static, so there is one overlay per process, tied to GpcUi.activity.
     */
    public static void update()
    {
        Activity a = GpcUi.activity;
        if (a == null) return;

        if (box == null)
        {
            box = new FrameLayout(a);
            timerTv = new TextView(a);
            timerTv.setTextColor(0xFFFFFFFF);
            timerTv.setTextSize(11f); // 타이머
            timerTv.setShadowLayer(3f, 0f, 0f, 0xFF000000); // 그림자 살짝만
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.TOP | Gravity.LEFT;
            tlp.topMargin = dp(12); // 중앙~살짝 위
            tlp.leftMargin = dp(7);  // 살짝 강하게 왼쪽으로
            box.addView(timerTv, tlp);
            ptsTv = new TextView(a);
            ptsTv.setTextColor(0xFFFFFFFF);
            ptsTv.setTextSize(10f); // 포인트
            ptsTv.setShadowLayer(3f, 0f, 0f, 0xFF000000); // 그림자 살짝만
            FrameLayout.LayoutParams plp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
            plp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            plp.rightMargin = dp(5);   // 살짝 왼쪽
            plp.bottomMargin = dp(1);  // 살짝 위
            box.addView(ptsTv, plp);
            box.setOnClickListener(new GpcClick());
        }

        // The box is attached once and reused; adding it a second time would put a second copy on
        // screen.
        if (!added)
        {
            // 우상단에 배치
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dp(54), dp(49)); // 배경에 비율 맞춘 확대
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.topMargin = dp(10);
            lp.rightMargin = dp(250); // 살짝 왼쪽
            a.addContentView(box, lp);
            added = true;
        }

        // GPC 배경 모드가 바뀌었거나 배경이 없을 때만 교체
        if (GpcUi.mode != curMode || box.getBackground() == null)
        {
            // Mode 2 uses bg2 and any other mode uses bg1; each bitmap is decoded once and cached.
            curMode = GpcUi.mode;
            Bitmap bg = curMode == 2 ? (bg2 == null ? (bg2 = load(a, "gpc_bg2.png")) : bg2)
                                     : (bg1 == null ? (bg1 = load(a, "gpc_bg1.png")) : bg1);
            if (bg != null) box.setBackground(new BitmapDrawable(a.getResources(), bg));
        }

        // 카운트다운 재앵커링
        baseElapsed = SystemClock.elapsedRealtime();
        basePlayed = GpcUi.time;

        box.setVisibility(GpcUi.active == 1 ? View.VISIBLE : View.GONE);

        if (handler == null) handler = new Handler(Looper.getMainLooper());
        if (tick == null) tick = new GpcTick();
        // A pending tick is removed first, so repeated update calls never stack up extra ticks.
        handler.removeCallbacks(tick);
        render();
        handler.postDelayed(tick, 1000);
    }

    static void render()
    {
        if (box == null) return;
        if (GpcUi.active != 1) { box.setVisibility(View.GONE); return; }

        long elapsed = (SystemClock.elapsedRealtime() - baseElapsed) / 1000L;
        // The remaining time is re-anchored on each update. With time 600, 75 s later this gives
        // 3600 - 600 - 75 = 2925, shown as "48:45".
        int rem = GOLDPC_TOTAL - basePlayed - (int)elapsed;
        String ts;
        // At full points, MAX replaces the timer regardless of the remaining time.
        if (GpcUi.point >= MAX_POINTS) ts = "MAX";
        else
        {
            if (rem <= 0) ts = "00:00";
            else
            {
                // Minutes are not capped at 59, e.g. 3600 shows "60:00".
                int m = rem / 60, s = rem % 60;
                ts = (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
            }
        }
        timerTv.setText(ts);
        ptsTv.setText(String.valueOf(GpcUi.point));
    }

    static final int S = 2;

    /**
     * Truncates after scaling by density, e.g. 54 at 2.625 gives 141. Needs GpcUi.activity to be
     * non-null.
     */
    static int dp(int d) { return (int)(d * GpcUi.activity.getResources().getDisplayMetrics().density); }
}
