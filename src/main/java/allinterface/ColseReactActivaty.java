/*
 * Callback contract for closing the current screen through one colse call.
 */
package allinterface;

/**
 * 监听来关闭当前的Activaty
 */
public interface ColseReactActivaty {
   void colse();
}
