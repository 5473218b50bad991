/* Face swap native code. Pixels go through the Java Bitmap methods, so no NDK headers. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>

#define MAXFACES 6

typedef struct
{
	int w, h, nf;
	jint *px;
	float pt[MAXFACES * 6];
} Img;

static Img imgs[2];

/* Reads width, height and (when px is set) all pixels of a Bitmap. */
static jint *readbmp(JNIEnv *env, jobject bmp, int *w, int *h, int wantpx)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	jmethodID mw = (*env)->GetMethodID(env, c, "getWidth", "()I");
	jmethodID mh = (*env)->GetMethodID(env, c, "getHeight", "()I");
	jmethodID mg = (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V");
	jintArray arr;
	jint *px;
	if (!mw || !mh || !mg)
		return NULL;
	*w = (*env)->CallIntMethod(env, bmp, mw);
	*h = (*env)->CallIntMethod(env, bmp, mh);
	if ((*env)->ExceptionCheck(env) || *w <= 0 || *h <= 0)
		return NULL;
	px = malloc(sizeof(jint) * (size_t)*w * *h);
	if (!px || !wantpx)
		return px;
	arr = (*env)->NewIntArray(env, *w * *h);
	if (!arr)
	{
		free(px);
		return NULL;
	}
	(*env)->CallVoidMethod(env, bmp, mg, arr, 0, *w, 0, 0, *w, *h);
	if ((*env)->ExceptionCheck(env))
	{
		free(px);
		return NULL;
	}
	(*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
	(*env)->DeleteLocalRef(env, arr);
	return px;
}

JNIEXPORT jint JNICALL Java_com_brirato_faceswap_ActivityEditor_ncsetsrc(JNIEnv *env, jclass cls,
	jint imagenum, jobject bmp, jint numFaces, jfloatArray pts)
{
	Img *im;
	int w, h;
	jint *px;
	(void)cls;
	if (imagenum < 0 || imagenum > 1)
		return -1;
	if (!bmp)
		return -2;
	if (numFaces < 0 || (numFaces > 0 && (!pts || (*env)->GetArrayLength(env, pts) < numFaces * 6)))
		return -3;
	if (numFaces > MAXFACES)
		numFaces = MAXFACES;
	px = readbmp(env, bmp, &w, &h, 1);
	if (!px)
		return -4;
	im = &imgs[imagenum];
	free(im->px);
	im->px = px;
	im->w = w;
	im->h = h;
	im->nf = numFaces;
	if (numFaces > 0)
		(*env)->GetFloatArrayRegion(env, pts, 0, numFaces * 6, im->pt);
	return 0;
}

/* Bilinear sample of src at (x, y), clamped to the image; returns ARGB. */
static jint sample(const Img *s, float x, float y)
{
	int x0, y0, x1, y1, k;
	float fx, fy;
	unsigned a, b, c, d, out = 0;
	if (!(x >= 0)) x = 0;
	if (!(y >= 0)) y = 0;
	if (x > s->w - 1) x = s->w - 1;
	if (y > s->h - 1) y = s->h - 1;
	x0 = (int)x;
	y0 = (int)y;
	x1 = x0 + 1 < s->w ? x0 + 1 : x0;
	y1 = y0 + 1 < s->h ? y0 + 1 : y0;
	fx = x - x0;
	fy = y - y0;
	a = s->px[y0 * s->w + x0];
	b = s->px[y0 * s->w + x1];
	c = s->px[y1 * s->w + x0];
	d = s->px[y1 * s->w + x1];
	for (k = 0; k < 32; k += 8)
	{
		float t = ((a >> k) & 255) * (1 - fx) + ((b >> k) & 255) * fx;
		float u = ((c >> k) & 255) * (1 - fx) + ((d >> k) & 255) * fx;
		out |= ((unsigned)(t * (1 - fy) + u * fy + 0.5f) & 255) << k;
	}
	return (jint)out;
}

/* Warps source face sp of image s onto target face tp of result r (sized like image t). */
static int warp(const Img *s, const float *sp, int flip, jint *r, const Img *t, const float *tp)
{
	float S[6], T[6], m[6], det, ex, ey, mx, my, ux, uy, d, em, cx, cy, a, b, rad;
	int i, x, y, x0, x1, y0, y1;
	for (i = 0; i < 6; i += 2)
	{
		/* flip swaps the source eyes */
		int j = flip && i < 4 ? 2 - i : i;
		S[i] = sp[j] * s->w;
		S[i + 1] = sp[j + 1] * s->h;
		T[i] = tp[i] * t->w;
		T[i + 1] = tp[i + 1] * t->h;
	}
	/* affine A: target points -> source points, by Cramer's rule */
	det = T[0] * (T[3] - T[5]) - T[1] * (T[2] - T[4]) + (T[2] * T[5] - T[4] * T[3]);
	if (!(fabsf(det) >= 1e-6f))
		return -1;
	for (i = 0; i < 2; i++)
	{
		float v0 = S[i], v1 = S[i + 2], v2 = S[i + 4];
		m[i * 3] = (v0 * (T[3] - T[5]) - T[1] * (v1 - v2) + (v1 * T[5] - v2 * T[3])) / det;
		m[i * 3 + 1] = (T[0] * (v1 - v2) - v0 * (T[2] - T[4]) + (T[2] * v2 - T[4] * v1)) / det;
		m[i * 3 + 2] = (T[0] * (T[3] * v2 - T[5] * v1) - T[1] * (T[2] * v2 - T[4] * v1)
			+ v0 * (T[2] * T[5] - T[4] * T[3])) / det;
	}
	/* ellipse on the target face, axes along and across the eye line */
	ex = (T[0] + T[2]) / 2;
	ey = (T[1] + T[3]) / 2;
	mx = T[4];
	my = T[5];
	ux = T[2] - T[0];
	uy = T[3] - T[1];
	d = sqrtf(ux * ux + uy * uy);
	em = sqrtf((mx - ex) * (mx - ex) + (my - ey) * (my - ey));
	if (!(d >= 1 && em >= 1 && d < 1e6f && em < 1e6f))
		return -1;
	ux /= d;
	uy /= d;
	cx = ex + 0.35f * (mx - ex);
	cy = ey + 0.35f * (my - ey);
	a = 1.0f * d;
	b = 1.3f * em;
	rad = a > b ? a : b;
	if (!(cx + rad >= 0 && cy + rad >= 0 && cx - rad <= t->w && cy - rad <= t->h))
		return 0;
	x0 = cx - rad < 0 ? 0 : (int)(cx - rad);
	y0 = cy - rad < 0 ? 0 : (int)(cy - rad);
	x1 = cx + rad > t->w - 1 ? t->w - 1 : (int)(cx + rad);
	y1 = cy + rad > t->h - 1 ? t->h - 1 : (int)(cy + rad);
	for (y = y0; y <= y1; y++)
		for (x = x0; x <= x1; x++)
		{
			float px = x - cx, py = y - cy, pu = (px * ux + py * uy) / a, pv = (py * ux - px * uy) / b;
			float rr = sqrtf(pu * pu + pv * pv), wt;
			unsigned sv, dv, o = 0;
			int k;
			if (rr >= 1)
				continue;
			wt = rr <= 0.8f ? 1 : (1 - rr) / 0.2f;
			sv = sample(s, m[0] * x + m[1] * y + m[2], m[3] * x + m[4] * y + m[5]);
			dv = r[y * t->w + x];
			for (k = 0; k < 24; k += 8)
				o |= ((unsigned)(((sv >> k) & 255) * wt + ((dv >> k) & 255) * (1 - wt) + 0.5f) & 255) << k;
			r[y * t->w + x] = (jint)((dv & 0xFF000000u) | o);
		}
	return 0;
}

/* Nearest-neighbour copy of src (sw x sh) into out columns ox..ox+bw-1, rows 0..bh-1, clamped. */
static void blit(jint *out, int ow, int oh, int ox, const jint *src, int sw, int sh, int bw, int bh)
{
	int x, y;
	if (!src || bw <= 0 || bh <= 0)
		return;
	for (y = 0; y < bh && y < oh; y++)
		for (x = 0; x < bw && ox + x < ow; x++)
			if (ox + x >= 0)
				out[y * ow + ox + x] = src[(int)((long)y * sh / bh) * sw + (int)((long)x * sw / bw)];
}

JNIEXPORT jint JNICALL Java_com_brirato_faceswap_ActivityEditor_ncproc(JNIEnv *env, jclass cls,
	jobject b1, jobject b2, jint imageCount, jobject out, jint layout, jintArray map, jint count)
{
	jint *res[2] = { NULL, NULL }, *mp = NULL, *op;
	int n = imageCount >= 2 ? 2 : 1, ret = 0, i, ow, oh, w0, h0, w1, h1;
	jintArray arr;
	jmethodID ms;
	(void)cls;
	(void)b1;
	(void)b2;
	if (!out)
		return -1;
	if (!imgs[0].px)
		return -2;
	if (n == 2 && !imgs[1].px)
		n = 1;
	op = readbmp(env, out, &ow, &oh, 0);
	if (!op)
		return -3;
	for (i = 0; i < n; i++)
	{
		res[i] = malloc(sizeof(jint) * (size_t)imgs[i].w * imgs[i].h);
		if (!res[i])
		{
			ret = -3;
			goto done;
		}
		memcpy(res[i], imgs[i].px, sizeof(jint) * (size_t)imgs[i].w * imgs[i].h);
	}
	if (map && count > 0)
	{
		int len = (*env)->GetArrayLength(env, map);
		if (count > len / 5)
			count = len / 5;
		mp = malloc(sizeof(jint) * 5 * (count > 0 ? count : 1));
		if (!mp)
		{
			ret = -3;
			goto done;
		}
		(*env)->GetIntArrayRegion(env, map, 0, count * 5, mp);
	}
	for (i = 0; mp && i < count; i++)
	{
		jint *e = mp + i * 5;
		int code = 0;
		if (e[1] < 0 || e[1] >= n)
			code = -7001;
		else if (e[0] < 0 || e[0] >= imgs[e[1]].nf)
			code = -7002;
		else if (e[3] < 0 || e[3] >= n)
			code = -7003;
		else if (e[2] < 0 || e[2] >= imgs[e[3]].nf)
			code = -7004;
		else if (warp(&imgs[e[1]], imgs[e[1]].pt + e[0] * 6, e[4], res[e[3]], &imgs[e[3]],
			imgs[e[3]].pt + e[2] * 6))
			code = -7005;
		if (code && !ret)
			ret = code;
	}
	/* layouts 1 and 3 fall back to image 0 when there is no image 1 */
	if (n < 2 && (layout == 1 || layout == 3))
	{
		if (!ret)
			ret = -4;
		layout = 0;
	}
	for (i = 0; i < ow * oh; i++)
		op[i] = (jint)0xFF000000u;
	w0 = imgs[0].w;
	h0 = imgs[0].h;
	w1 = imgs[1].w;
	h1 = imgs[1].h;
	if (layout == 0)
		blit(op, ow, oh, 0, res[0], w0, h0, ow, oh);
	else if (layout == 1)
		blit(op, ow, oh, 0, res[1], w1, h1, ow, oh);
	else if (layout == 2)
	{
		blit(op, ow, oh, 0, res[0], w0, h0, w0, h0);
		blit(op, ow, oh, w0, res[1], w1, h1, ow - w0, oh);
	}
	else if (layout == 3)
	{
		blit(op, ow, oh, 0, res[1], w1, h1, w1, h1);
		blit(op, ow, oh, w1, res[0], w0, h0, ow - w1, oh);
	}
	else if (!ret)
		ret = -5;
	ms = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "setPixels", "([IIIIIII)V");
	arr = (*env)->NewIntArray(env, ow * oh);
	if (!ms || !arr)
	{
		ret = -3;
		goto done;
	}
	(*env)->SetIntArrayRegion(env, arr, 0, ow * oh, op);
	(*env)->CallVoidMethod(env, out, ms, arr, 0, ow, 0, 0, ow, oh);
	if ((*env)->ExceptionCheck(env))
		ret = -6;
	(*env)->DeleteLocalRef(env, arr);
done:
	free(mp);
	free(res[0]);
	free(res[1]);
	free(op);
	return ret;
}
