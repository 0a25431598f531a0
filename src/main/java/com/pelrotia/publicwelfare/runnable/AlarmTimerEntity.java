package com.pelrotia.publicwelfare.runnable;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：AlarmManager定时器对象
 */
public class AlarmTimerEntity implements Parcelable {
    int id;
    long timeMillis;
    public String timerAction;
    AlarmTimer.OnTimeExpiredListener listener;

    public AlarmTimerEntity(int id, long timeMillis, String timerAction,
                            AlarmTimer.OnTimeExpiredListener listener) {
        super();
        this.id = id;
        this.timeMillis = timeMillis;
        this.timerAction = timerAction;
        this.listener = listener;
    }

    public boolean entityEquals(AlarmTimerEntity e) {
        return e != null && this.timerAction != null
                && this.timerAction.equals(e.timerAction);
    }

    public String toUri() {
        // The action goes in unescaped, so it must hold no & or #; actions built by AlarmTimer use
        // only letters, digits and underscores.
        String strUri = String.format("entity://timer?id=%d&tm=%s&ta=%s", id,
                Long.toString(timeMillis), timerAction);
        return strUri;

    }

    /**
     * A missing or non-numeric id or tm throws inside the try, and null is returned.
     */
    public static AlarmTimerEntity fromUri(Uri uri) {
        AlarmTimerEntity entity = null;
        try {
            int id = Integer.parseInt(uri.getQueryParameter("id"));
            long tm = Long.parseLong(uri.getQueryParameter("tm"));
            String ta = uri.getQueryParameter("ta");
            entity = new AlarmTimerEntity(id, tm, ta, null);

        } catch (Exception e) {

        }

        return entity;
    }

    // Parcelable
    public static final Creator<AlarmTimerEntity> CREATOR = new Creator<AlarmTimerEntity>() {// 当我们从序列化后的对象中还原的时候，需要根据读出的内容创建一个自定义的对象，所以接下使用CREATOR来读取这些数据，这部分主要是实现Parcelable.Creator接口。
        public AlarmTimerEntity createFromParcel(Parcel in) {// createFromParcel(Parcel source)方法，
            // 也就是根据Parcel容器返回当前类的一个实例。
            return new AlarmTimerEntity(in);
        }

        public AlarmTimerEntity[] newArray(int size) {// 新建一个类型为CLASS的数组。如果没有什么特别的逻辑，按照英文意思来，直接new一个对应长度的数组即可，这是CREATOR()方法，
            // 主要创建自定义Parcelable的对象实例，和一个创建自定义对象数组的方法，
            // 并且实现了Parcelable.Creator接口。需要提到的是CREATOR的名字是不能随便更改的，你还得保持variables的名称，即CREATOR。
            return new AlarmTimerEntity[size];
        }
    };

    /**
     * Fields must be read in the same order that writeToParcel writes them: int, long, then
     * string.
     */
    public AlarmTimerEntity(Parcel in) {
        id = in.readInt();
        timeMillis = in.readLong();
        timerAction = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(timeMillis);
        dest.writeString(timerAction);
    }

}
