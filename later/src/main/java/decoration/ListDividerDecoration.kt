package decoration

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** The divider between the rows of a vertical list. */
class ListDividerDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
