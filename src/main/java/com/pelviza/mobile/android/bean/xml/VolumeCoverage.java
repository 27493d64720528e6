/*
 * Holds coverage figures for a volume as six strings, filled by SAX parsing and written to and
 * read from a parcel. bindCoverage registers the bean on the parent and maps each lowercase child
 * tag to its camel-case field, such as overcoverage to overCoverage and volumelabel to
 * volumeLabel. Each value is written onto the bean at the list's head.
 */
package com.pelviza.mobile.android.bean.xml;

import android.os.Parcel;
import android.os.Parcelable;
import android.sax.Element;
import android.sax.EndTextElementListener;

public class VolumeCoverage extends XmlBean implements Parcelable {
    public String overCoverage;
    public String underCoverage;
    public String planned;
    public String scheduled;

    public String volume;
    public String volumeLabel;

    public VolumeCoverage() {
    }

    public static BeanList<VolumeCoverage> bindCoverage(Element parent, final ElementCallback<VolumeCoverage> onCoverageParsed) {
        final BeanList<VolumeCoverage> target = bindBean(VolumeCoverage.class, parent, onCoverageParsed);

        // Tag names are matched exactly, so a child spelled overCoverage would not reach this
        // listener.
        Element child = parent.getChild("overcoverage");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().overCoverage = body;
            }
    
        });

        child = parent.getChild("planned");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().planned = body;
            }

        });

        child = parent.getChild("scheduled");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().scheduled = body;
            }

        });

        child = parent.getChild("undercoverage");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().underCoverage = body;
            }

        });

        child = parent.getChild("volume");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().volume = body;
            }

        });

        child = parent.getChild("volumelabel");
        child.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                target.head().volumeLabel = body;
            }

        });

        // Values are stored as raw text, with no numeric parsing or validation here.
        return target;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This array order differs from the field declaration order. The Parcel constructor relies
        // on the index layout overCoverage, planned, scheduled, underCoverage, volume,
        // volumeLabel.
        out.writeArray(new Object [] { overCoverage, planned, scheduled, underCoverage, volume, volumeLabel });
    }

    public static final Parcelable.Creator<VolumeCoverage> CREATOR
            = new Parcelable.Creator<VolumeCoverage>() {
        @Override
        public VolumeCoverage createFromParcel(Parcel in) {
            return new VolumeCoverage(in);
        }

        @Override
        public VolumeCoverage[] newArray(int size) {
            return new VolumeCoverage[size];
        }
    };


    public VolumeCoverage(Parcel in) {
        // A reordering on one side must be mirrored on the other. Since all six values are
        // strings, a mismatch puts values in the wrong fields without any error.
        Object[] vals = in.readArray(getClass().getClassLoader());
        overCoverage = (String) vals[0];
        planned = (String) vals[1];
        scheduled = (String) vals[2];
        underCoverage = (String) vals[3];
        volume = (String) vals[4];
        volumeLabel = (String) vals[5];
    }
}
