/*
 * Growable array of sprites in insertion order that holds each instance once, since add first
 * removes the same instance. draw paints from last to first, so earlier-added sprites end up on
 * top; it skips hidden sprites and those outside the visible area, then restores the caller's
 * clip. updateAll steps each entry that is Updatable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ordered list of sprites.
 */
public final class SpriteList {
	private int count;
	private Sprite[] items = new Sprite[4];
	private int viewX, viewY, viewWidth, viewHeight;
	
	public SpriteList() {
		// The viewport starts at the origin with the largest possible size, so culling in draw
		// depends on the clip size.
		setViewport(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public final void add(Sprite s) {
		removeItem(s);
		insert(s, count);
	}

	private Sprite get(int index) {
		if (index < 0 || index >= count) throw new IndexOutOfBoundsException();
		return items[index];
	}

	public final void remove(Sprite s) {
		removeItem(s);
	}

	public synchronized final void draw(Graphics g, int x, int y) {
		// The caller's clip is saved so that it can be restored after drawing.
		int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
		g.translate(x - viewX, y - viewY);
		g.setClip(viewX, viewY, viewWidth, viewHeight);
		// Culling compares sprite bounds with the clip's width and height measured from the
		// viewport origin.
		for (int i = count; --i >= 0;) {
			Sprite s = items[i];
			if (s.visible
					&& s.x + s.width >= viewX
					&& s.x <= viewX + clip[2]
					&& s.y + s.height >= viewY
					&& s.y <= viewY + clip[3]) {
				s.paint(g);
			}
		}
		g.translate(-x + viewX, -y + viewY);
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	private void setViewport(int x, int y, int width, int height) {
		if (width < 0 || height < 0) throw new IllegalArgumentException();
		viewX = x; viewY = y;
		viewWidth = width; viewHeight = height;
	}

	private void insert(Sprite s, int indexBefore) {
		// if the array is full, create a larger array and elongate by 4
		// else shift the array content in place instead
		if (count == items.length) {
			// A full array grows by four slots; for example, a fifth sprite moves the contents
			// into an array of 8.
			Sprite[] a = new Sprite[count + 4];
			System.arraycopy(items, 0, a, 0, count);
			// The tail shifts one slot to open indexBefore; add always inserts at count, so this
			// copies nothing there.
			System.arraycopy(items, indexBefore, a, indexBefore + 1, count - indexBefore);
			items = a;
		} else {
			System.arraycopy(items, indexBefore, items, indexBefore + 1, count - indexBefore);
		}
		items[indexBefore] = s;
		count++;
	}

	private void removeItem(Sprite s) {
		if (s == null) throw new NullPointerException();
		// Scanning backwards means removeAt's left shift never moves an unchecked entry past the
		// index.
		for (int i = count; --i >= 0;) {
			if (items[i] == s) {
				removeAt(i);
			}
		}
	}
	
	private void removeAt(int index) {
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		// The freed last slot is set to null so the array no longer holds that sprite.
		items[--count] = null;
	}

	public final void updateAll() {
		// count is read on every pass, so a sprite appended during a step, such as an explosion,
		// is also stepped in the same frame.
		for (int i = 0; i < count; i++) {
			Sprite s = get(i);
			if (s instanceof Updatable) {
				((Updatable) s).step();
			}
		}
	}

	public synchronized final void clear() {
		// Every slot up to the array's capacity is nulled, not only the first count.
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		count = 0;
	}
}
