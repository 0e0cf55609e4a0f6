/*
 * Caches one list row's icon, title and subtitle views, tied to the explorer that owns the list.
 */
package com.jaldetec.happydiary_free.paper.io;

import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {
  final FileExplorer explorer;
  ImageView icon;
  TextView title;
  TextView subtitle;
  FileViewHolder(FileExplorer explorer) {
    this.explorer = explorer;
  }
}
