/*
 * Holds a clickable area and its label image; shown starts false until the button is drawn.
 */
import java.awt.Image;
import java.awt.Rectangle;

////////////////////////////////////////////////
//
//         マウスで反応できるボタン
//
////////////////////////////////////////////////

class RectButton {
    public Rectangle rect;	// 範囲
    public Image label_img;	// ラベルイメージ
    public boolean shown;	// 描画されているかのフラグ

    RectButton(Rectangle r, Image img) {
	rect = r;
	label_img = img;
	shown = false;
    }
}
