precision mediump float;

uniform sampler2D sTex0;

varying vec2 vTc;
varying vec4 vColor;

void main()
{
	gl_FragColor = vec4(vColor.rgb, texture2D(sTex0, vTc).a * vColor.a);
}
