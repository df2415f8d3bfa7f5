// Stand-in for the RichText library (com.zzhoujay.richtext, not served): image tap callback.
package com.zzhoujay.richtext.callback;

import java.util.List;

public interface OnImageClickListener {
    void imageClicked(List<String> imageUrls, int position);
}
