/*
 * Native image work of the eraser screen (liberaser.so): the flood fill of the auto tool and the
 * marker-based watershed of the extractor. Pixels are Android's ARGB ints.
 */
#include <jni.h>
#include <stdlib.h>

#define KEEP_MARKER ((jint) 0xFF0000FF)
#define REMOVE_MARKER ((jint) 0xFFFF0000)

static int channel(jint pixel, int shift) {
    return (pixel >> shift) & 0xFF;
}

/* The largest difference of red, green and blue between two pixels. */
static int colour_difference(jint a, jint b) {
    int most = 0;
    for (int shift = 0; shift <= 16; shift += 8) {
        int d = abs(channel(a, shift) - channel(b, shift));
        if (d > most) {
            most = d;
        }
    }
    return most;
}

/* The 4-neighbours of pixel p, -1 where p lies on the edge. */
static void find_neighbours(int p, int width, int height, int neighbours[4]) {
    int px = p % width, py = p / width;
    neighbours[0] = px > 0 ? p - 1 : -1;
    neighbours[1] = px < width - 1 ? p + 1 : -1;
    neighbours[2] = py > 0 ? p - width : -1;
    neighbours[3] = py < height - 1 ? p + width : -1;
}

/*
 * Clears (sets to 0) every pixel 4-connected to (x, y) that is not transparent and whose red,
 * green and blue each differ from the start pixel's by at most depth.
 */
JNIEXPORT void JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeFloodFill(
        JNIEnv *env, jobject thiz, jintArray imgArray, jint width, jint depth, jint x, jint y) {
    jsize length = (*env)->GetArrayLength(env, imgArray);
    int height = length / width;
    jint *img = (*env)->GetIntArrayElements(env, imgArray, NULL);
    int *stack = malloc(sizeof(int) * (size_t) length);
    jint start = img[y * width + x];
    int size = 0;

    stack[size++] = y * width + x;
    img[y * width + x] = 0;
    while (size > 0) {
        int p = stack[--size];
        int neighbours[4];
        find_neighbours(p, width, height, neighbours);
        for (int i = 0; i < 4; i++) {
            int q = neighbours[i];
            if (q >= 0 && channel(img[q], 24) != 0 && colour_difference(img[q], start) <= depth) {
                img[q] = 0;
                stack[size++] = q;
            }
        }
    }
    free(stack);
    (*env)->ReleaseIntArrayElements(env, imgArray, img, 0);
}

/* A queue of (pixel, label) entries in 256 buckets of colour difference, each first in, first out. */
typedef struct {
    int *pixel, *next;
    unsigned char *label;
    int capacity, used, free_list;
    int head[256], tail[256];
    int lowest;
} Queue;

static void push(Queue *queue, int priority, int pixel, unsigned char label) {
    int node = queue->free_list;
    if (node >= 0) {
        queue->free_list = queue->next[node];
    } else {
        if (queue->used == queue->capacity) {
            queue->capacity *= 2;
            queue->pixel = realloc(queue->pixel, sizeof(int) * (size_t) queue->capacity);
            queue->next = realloc(queue->next, sizeof(int) * (size_t) queue->capacity);
            queue->label = realloc(queue->label, (size_t) queue->capacity);
        }
        node = queue->used++;
    }
    queue->pixel[node] = pixel;
    queue->label[node] = label;
    queue->next[node] = -1;
    if (queue->tail[priority] >= 0) {
        queue->next[queue->tail[priority]] = node;
    } else {
        queue->head[priority] = node;
    }
    queue->tail[priority] = node;
    if (priority < queue->lowest) {
        queue->lowest = priority;
    }
}

/* Takes the oldest entry of the lowest difference; returns -1 when the queue is empty. */
static int pop(Queue *queue, unsigned char *label) {
    while (queue->lowest < 256 && queue->head[queue->lowest] < 0) {
        queue->lowest++;
    }
    if (queue->lowest == 256) {
        return -1;
    }
    int node = queue->head[queue->lowest];
    queue->head[queue->lowest] = queue->next[node];
    if (queue->head[queue->lowest] < 0) {
        queue->tail[queue->lowest] = -1;
    }
    queue->next[node] = queue->free_list;
    queue->free_list = node;
    *label = queue->label[node];
    return queue->pixel[node];
}

/* Offers the unlabelled 4-neighbours of p the label of p, at their colour difference to p. */
static void push_neighbours(Queue *queue, const jint *img, const unsigned char *labels,
        int width, int height, int p) {
    int neighbours[4];
    find_neighbours(p, width, height, neighbours);
    for (int i = 0; i < 4; i++) {
        int q = neighbours[i];
        if (q >= 0 && labels[q] == 0) {
            push(queue, colour_difference(img[q], img[p]), q, labels[p]);
        }
    }
}

/*
 * Marker-based watershed: keep markers (blue) and remove markers (red) grow over the 4-neighbour
 * grid, the lowest colour difference first, until every pixel has a label; the pixels of the
 * remove label are cleared. Without both kinds of marker it returns false and leaves img as it is.
 */
JNIEXPORT jboolean JNICALL Java_com_ixdator_android_eraser_EraserActivity_nativeWaterShed(
        JNIEnv *env, jobject thiz, jintArray imgArray, jintArray markerArray, jint width, jint height) {
    int count = width * height;
    jint *markers = (*env)->GetIntArrayElements(env, markerArray, NULL);
    unsigned char *labels = calloc((size_t) count, 1);
    int keep = 0, remove = 0;

    for (int i = 0; i < count; i++) {
        if (markers[i] == KEEP_MARKER) {
            labels[i] = 1;
            keep = 1;
        } else if (markers[i] == REMOVE_MARKER) {
            labels[i] = 2;
            remove = 1;
        }
    }
    (*env)->ReleaseIntArrayElements(env, markerArray, markers, JNI_ABORT);
    if (!keep || !remove) {
        free(labels);
        return JNI_FALSE;
    }

    jint *img = (*env)->GetIntArrayElements(env, imgArray, NULL);
    Queue queue = { malloc(sizeof(int) * 1024), malloc(sizeof(int) * 1024), malloc(1024), 1024, 0, -1 };
    for (int i = 0; i < 256; i++) {
        queue.head[i] = queue.tail[i] = -1;
    }
    for (int i = 0; i < count; i++) {
        if (labels[i] != 0) {
            push_neighbours(&queue, img, labels, width, height, i);
        }
    }
    unsigned char label;
    int p;
    while ((p = pop(&queue, &label)) >= 0) {
        if (labels[p] == 0) {
            labels[p] = label;
            push_neighbours(&queue, img, labels, width, height, p);
        }
    }
    for (int i = 0; i < count; i++) {
        if (labels[i] == 2) {
            img[i] = 0;
        }
    }
    free(queue.pixel);
    free(queue.next);
    free(queue.label);
    free(labels);
    (*env)->ReleaseIntArrayElements(env, imgArray, img, 0);
    return JNI_TRUE;
}
